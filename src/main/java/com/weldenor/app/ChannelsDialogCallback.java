/*
 * Fills a channel-picker dialog from a channel-list request. The response is filtered down to
 * active channels, which are shown in the dialog's RecyclerView through a ChannelDialogAdapter.
 * That adapter also gets the activity's channel id, whether the app language is Arabic, and a
 * ChannelServerClickListener built from this callback and the dialog. The static
 * dispatchChannelSelection is the way into onChannelPicked, which switches the activity's channel
 * and closes the dialog. Every failure path shows a short toast and dismisses the dialog: an
 * unsuccessful response, missing data, no active channels, or a network error.
 */
package com.weldenor.app;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.ChannelDialogAdapter;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.models.Channel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChannelsDialogCallback implements Callback<ApiResponse<List<Channel>>> {
    final PlayerActivity activity;
    final AlertDialog dialog;
    final RecyclerView recyclerView;

    public ChannelsDialogCallback(PlayerActivity activity, AlertDialog dialog, RecyclerView recyclerView) {
        this.activity = activity;
        this.dialog = dialog;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onResponse(Call<ApiResponse<List<Channel>>> call, Response<ApiResponse<List<Channel>>> response) {
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            List<Channel> allChannels = response.body().getData();
            // The filtered list keeps the order the server returned; inactive channels are
            // dropped.
            List<Channel> activeChannels = new ArrayList<>();

            // Show all active channels
            for (Channel channel : allChannels) {
                if (channel.isActive()) {
                    activeChannels.add(channel);
                }
            }

            // With no active channels the dialog is closed and the method returns before any
            // adapter is set.
            if (activeChannels.isEmpty()) {
                Toast.makeText(this.activity, "لا توجد قنوات متاحة", Toast.LENGTH_SHORT).show();
                this.dialog.dismiss();
                return;
            }

            // Calling equals on the literal is null-safe, so a null language gives false. Only the
            // exact code "ar" counts as Arabic.
            boolean isArabic = "ar".equals(LocaleHelper.getLanguage(this.activity));
            // The click listener is built with code 0 and holds both this callback and the dialog
            // it should close.
            ChannelDialogAdapter adapter = new ChannelDialogAdapter(activeChannels, PlayerActivity.getChannelId(this.activity), isArabic, new ChannelServerClickListener(this, this.dialog, 0));
            this.recyclerView.setAdapter(adapter);
        } else {
            Toast.makeText(this.activity, "فشل تحميل القنوات", Toast.LENGTH_SHORT).show();
            this.dialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
        Toast.makeText(this.activity, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
        this.dialog.dismiss();
    }

    /**
     * Static bridge to the private onChannelPicked. The dialog argument is the one dismissed, not
     * the field.
     */
    public static void dispatchChannelSelection(ChannelsDialogCallback callback, AlertDialog dialog, Channel channel) {
        callback.onChannelPicked(dialog, channel);
    }

    /**
     * The channel is switched first, then the dialog is dismissed.
     */
    private void onChannelPicked(AlertDialog dialog, Channel channel) {
        PlayerActivity.selectChannel(this.activity, channel);
        dialog.dismiss();
    }
}
