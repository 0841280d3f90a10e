/*
 * Dispatches a dialog button press to a static dismiss handler chosen by the action number. It
 * holds no target, so each handler gets only the dialog and the pressed button index. Action 0
 * goes to MainActivity, 1 to the volume dialog handler, and any other value to the speed dialog
 * handler.
 */
package com.weldenor.app;

import android.content.DialogInterface;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int action;

    public DialogClickDispatcher(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                MainActivity.dismissDialog(dialog, which);
                return;
            case 1:
                PlayerActivity.dismissVolumeDialog(dialog, which);
                return;
            default:
                PlayerActivity.dismissSpeedDialog(dialog, which);
                return;
        }
    }
}
