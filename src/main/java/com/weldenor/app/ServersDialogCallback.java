package com.weldenor.app;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.ServerDialogAdapter;
import com.weldenor.app.models.Match;
import com.weldenor.app.models.Server;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a match's servers into the server-picker dialog. A failed response, a null or empty list,
 * or a connection error closes the dialog with a toast.
 */
class ServersDialogCallback implements Callback<Match> {
    final PlayerActivity activity;
    final AlertDialog dialog;
    final RecyclerView recyclerView;

    public ServersDialogCallback(PlayerActivity activity, AlertDialog dialog, RecyclerView recyclerView) {
        this.activity = activity;
        this.dialog = dialog;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onResponse(Call<Match> call, Response<Match> response) {
        if (response.isSuccessful() && response.body() != null) {
            Match match = response.body();
            List<Server> servers = match.getServers();

            // A null server list and an empty one are handled the same way.
            if (servers != null && !servers.isEmpty()) {
                // The adapter receives the activity's current server URL together with the list.
                String currentServerUrl = PlayerActivity.getCurrentServerUrl(this.activity);
                ServerDialogAdapter adapter = new ServerDialogAdapter(servers, currentServerUrl, new ChannelServerClickListener(this, this.dialog, 1));
                this.recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(this.activity, "لا توجد سيرفرات متاحة", Toast.LENGTH_SHORT).show();
                this.dialog.dismiss();
            }
        } else {
            Toast.makeText(this.activity, "فشل تحميل السيرفرات", Toast.LENGTH_SHORT).show();
            this.dialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<Match> call, Throwable t) {
        Toast.makeText(this.activity, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
        this.dialog.dismiss();
    }

    public static void dispatchServerSelection(ServersDialogCallback callback, AlertDialog dialog, Server server) {
        callback.onServerPicked(dialog, server);
    }

    /**
     * The server's URL and type are both forwarded to the activity as they are, and the dialog
     * closes after the switch.
     */
    private void onServerPicked(AlertDialog dialog, Server server) {
        PlayerActivity.selectServer(this.activity, server.getUrl(), server.getType());
        dialog.dismiss();
    }
}
