/*
 * Turns a click on a View into a call to one of three static handlers, picked by an action number
 * stored at construction. The first constructor always sets action 0, an UpdateChecker target and
 * a String item. The second takes any RecyclerView adapter and lets the caller pass the action.
 * onClick hands the stored flag, the stored item and the clicked view to the handler unchanged.
 */
package com.weldenor.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.ChannelDialogAdapter;
import com.weldenor.app.adapters.ServerDialogAdapter;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Server;

public final class AdapterDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final boolean flag;
    public final Object item;

    // Always dispatches to the update checker (action 0).
    public AdapterDialogClickListener(UpdateChecker checker, String value, boolean flag) {
        this.action = 0;
        this.target = checker;
        this.item = value;
        this.flag = flag;
    }

    /**
     * Action 1 expects a ChannelDialogAdapter with a Channel item, and any other value expects a
     * ServerDialogAdapter with a Server item; the casts happen only when onClick runs.
     */
    public AdapterDialogClickListener(RecyclerView.Adapter adapter, boolean flag, Object item, int action) {
        this.action = action;
        this.target = adapter;
        this.flag = flag;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UpdateChecker.onUpdateButtonClick((UpdateChecker) this.target, (String) this.item, this.flag, view);
                return;
            case 1:
                ChannelDialogAdapter.onChannelDialogClick((ChannelDialogAdapter) this.target, this.flag, (Channel) this.item, view);
                return;
            default:
                ServerDialogAdapter.invokeServerClick((ServerDialogAdapter) this.target, this.flag, (Server) this.item, view);
                return;
        }
    }
}
