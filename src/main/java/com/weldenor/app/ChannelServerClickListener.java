package com.weldenor.app;

import androidx.appcompat.app.AlertDialog;

import com.weldenor.app.adapters.ChannelDialogAdapter;
import com.weldenor.app.adapters.ServerDialogAdapter;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Server;

/**
 * Listener for the picker dialogs. Action 0 is a ChannelsDialogCallback given to a ChannelDialogAdapter,
 * 1 a ServersDialogCallback given to a ServerDialogAdapter; a mismatch throws ClassCastException on
 * click.
 */
public final class ChannelServerClickListener implements ChannelDialogAdapter.OnChannelClickListener, ServerDialogAdapter.OnServerClickListener {
    public final int action;
    public final Object target;
    public final AlertDialog dialog;

    public ChannelServerClickListener(Object target, AlertDialog dialog, int action) {
        this.action = action;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onChannelClick(Channel channel) {
        // Action 0: a channel picked in the channels dialog.
        ChannelsDialogCallback.dispatchChannelSelection((ChannelsDialogCallback) this.target, this.dialog, channel);
    }

    @Override
    public final void onServerClick(Server server) {
        // Action 1: a server picked in the servers dialog.
        ServersDialogCallback.dispatchServerSelection((ServersDialogCallback) this.target, this.dialog, server);
    }
}
