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
class PlayerActivity$7 implements Callback<Match> {
    final PlayerActivity this$0;
    final AlertDialog val$dialog;
    final RecyclerView val$recyclerView;

    public PlayerActivity$7(PlayerActivity this$0, AlertDialog dialog, RecyclerView recyclerView) {
        this.this$0 = this$0;
        this.val$dialog = dialog;
        this.val$recyclerView = recyclerView;
    }

    @Override
    public void onResponse(Call<Match> call, Response<Match> response) {
        if (response.isSuccessful() && response.body() != null) {
            Match match = response.body();
            List<Server> servers = match.getServers();

            // A null server list and an empty one are handled the same way.
            if (servers != null && !servers.isEmpty()) {
                // The adapter receives the activity's current server URL together with the list.
                String currentServerUrl = PlayerActivity.getCurrentServerUrl(this.this$0);
                ServerDialogAdapter adapter = new ServerDialogAdapter(servers, currentServerUrl, new h0(this, this.val$dialog, 1));
                this.val$recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(this.this$0, "لا توجد سيرفرات متاحة", 0).show();
                this.val$dialog.dismiss();
            }
        } else {
            Toast.makeText(this.this$0, "فشل تحميل السيرفرات", 0).show();
            this.val$dialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<Match> call, Throwable t) {
        Toast.makeText(this.this$0, "خطأ في الاتصال", 0).show();
        this.val$dialog.dismiss();
    }

    public static void dispatchServerSelection(PlayerActivity$7 arg, AlertDialog alertDialog, Server server) {
        arg.lambda(alertDialog, server);
    }

    /**
     * The server's URL and type are both forwarded to the activity as they are, and the dialog
     * closes after the switch.
     */
    private void lambda(AlertDialog dialog, Server server) {
        PlayerActivity.selectServer(this.this$0, server.getUrl(), server.getType());
        dialog.dismiss();
    }
}
