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

/**
 * Fills the channel-picker dialog with active channels. On an empty result, a failed response or a
 * connection error it shows a toast and dismisses the dialog.
 */
class PlayerActivity$5 implements Callback<ApiResponse<List<Channel>>> {
    final PlayerActivity this$0;
    final AlertDialog val$dialog;
    final RecyclerView val$recyclerView;

    public PlayerActivity$5(PlayerActivity this$0, AlertDialog dialog, RecyclerView recyclerView) {
        this.this$0 = this$0;
        this.val$dialog = dialog;
        this.val$recyclerView = recyclerView;
    }

    @Override
    public void onResponse(Call<ApiResponse<List<Channel>>> call, Response<ApiResponse<List<Channel>>> response) {
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            List<Channel> allChannels = response.body().getData();
            List<Channel> activeChannels = new ArrayList<>();

            // Show all active channels
            for (Channel channel : allChannels) {
                // Inactive channels are filtered out, and if none remain the dialog is closed
                // rather than shown empty.
                if (channel.isActive()) {
                    activeChannels.add(channel);
                }
            }

            if (activeChannels.isEmpty()) {
                Toast.makeText(this.this$0, "لا توجد قنوات متاحة", 0).show();
                this.val$dialog.dismiss();
                return;
            }

            // This is an exact match, so isArabic is true only when the stored language is exactly
            // "ar". Codes such as "ar-EG" do not match.
            boolean isArabic = "ar".equals(LocaleHelper.getLanguage(this.this$0));
            ChannelDialogAdapter adapter = new ChannelDialogAdapter(activeChannels, PlayerActivity.getChannelId(this.this$0), isArabic, new h0(this, this.val$dialog, 0));
            this.val$recyclerView.setAdapter(adapter);
        } else {
            Toast.makeText(this.this$0, "فشل تحميل القنوات", 0).show();
            this.val$dialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
        Toast.makeText(this.this$0, "خطأ في الاتصال", 0).show();
        this.val$dialog.dismiss();
    }

    public static void dispatchChannelSelection(PlayerActivity$5 arg, AlertDialog alertDialog, Channel channel) {
        arg.lambda(alertDialog, channel);
    }

    /**
     * Handles a picked channel: it switches the activity to that channel, then closes the dialog.
     */
    private void lambda(AlertDialog dialog, Channel channel) {
        PlayerActivity.selectChannel(this.this$0, channel);
        dialog.dismiss();
    }
}
