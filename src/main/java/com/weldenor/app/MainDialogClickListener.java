/*
 * Relays a dialog button press to MainActivity together with the stored activity, the dialog and
 * the button index. Action 0 sends it to logoutConfirmed, and any other value sends it to
 * exitConfirmed.
 */
package com.weldenor.app;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                MainActivity.logoutConfirmed(this.activity, dialog, which);
                return;
            default:
                MainActivity.exitConfirmed(this.activity, dialog, which);
                return;
        }
    }
}
