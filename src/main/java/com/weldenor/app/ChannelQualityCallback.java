/*
 * Handles the result of a channel-list request for the player screen. It scans the returned
 * channels for the one whose id equals the activity's channel id, stores that channel as the
 * activity's current channel, and then posts a PlayerRunnable with code 0 to the UI thread. The
 * static dispatchChannelFound leads to the private onChannelFound, which calls
 * PlayerActivity.onChannelInfoLoaded. State is shared only through PlayerActivity's static
 * accessors. Unsuccessful responses, a null body or null data, and network failures are only
 * logged.
 */
package com.weldenor.app;

import android.util.Log;

import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.models.Channel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChannelQualityCallback implements Callback<ApiResponse<List<Channel>>> {
    final PlayerActivity activity;

    public ChannelQualityCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ApiResponse<List<Channel>>> call, Response<ApiResponse<List<Channel>>> response) {
        Log.d("PlayerActivity", "API Response received");

        // All three checks are needed before reading the list, because a non-2xx response has no
        // body and a body may carry null data.
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            List<Channel> channels = response.body().getData();
            Log.d("PlayerActivity", "Total channels: " + channels.size());

            // Find the current channel
            for (Channel channel : channels) {
                // Only the first channel with a matching id is taken, and the break stops the scan
                // there, so a later duplicate id is ignored.
                if (channel.getId() == PlayerActivity.getChannelId(this.activity)) {
                    PlayerActivity.setCurrentChannel(this.activity, channel);
                    Log.d("PlayerActivity", "Found channel: " + channel.getName());
                    // A channel with null qualities is still kept as current; only the log line
                    // differs.
                    if (channel.getQualities() != null) {
                        Log.d("PlayerActivity", "Qualities count: " + channel.getQualities().size());
                    } else {
                        Log.d("PlayerActivity", "No qualities found for this channel");
                    }
                    break;
                }
            }

            // The UI-thread step is posted only when a current channel is set; otherwise only the
            // error is logged.
            if (PlayerActivity.getCurrentChannel(this.activity) != null) {
                this.activity.runOnUiThread(new PlayerRunnable(this, 0));
            } else {
                Log.e("PlayerActivity", "Channel not found with id: " + PlayerActivity.getChannelId(this.activity));
            }
        } else {
            Log.e("PlayerActivity", "API response not successful or empty");
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
        Log.e("PlayerActivity", "Failed to load channel quality info: " + t.getMessage());
    }

    /**
     * Static entry that runs the private onChannelFound of the given callback.
     */
    public static void dispatchChannelFound(ChannelQualityCallback callback) {
        callback.onChannelFound();
    }

    /**
     * Reached through dispatchChannelFound after the current channel has been set.
     */
    private void onChannelFound() {
        PlayerActivity.onChannelInfoLoaded(this.activity);
    }
}
