package com.weldenor.app;

import androidx.appcompat.app.AlertDialog;

import com.weldenor.app.adapters.ChannelDialogAdapter;
import com.weldenor.app.adapters.ServerDialogAdapter;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Server;

/**
 * Listener for the picker dialogs. Action 0 is a PlayerActivity$5 given to a ChannelDialogAdapter,
 * 1 a PlayerActivity$7 given to a ServerDialogAdapter; a mismatch throws ClassCastException on
 * click.
 */
public final class h0 implements ChannelDialogAdapter.OnChannelClickListener, ServerDialogAdapter.OnServerClickListener {
    public final int action;
    public final Object target;
    public final AlertDialog dialog;

    public h0(Object obj, AlertDialog alertDialog, int i) {
        this.action = i;
        this.target = obj;
        this.dialog = alertDialog;
    }

    @Override
    public final void onChannelClick(Channel channel) {
        // Action 0: a channel picked in the channels dialog.
        PlayerActivity$5.dispatchChannelSelection((PlayerActivity$5) this.target, this.dialog, channel);
    }

    @Override
    public final void onServerClick(Server server) {
        // Action 1: a server picked in the servers dialog.
        PlayerActivity$7.dispatchServerSelection((PlayerActivity$7) this.target, this.dialog, server);
    }
}
