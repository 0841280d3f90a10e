package com.weldenor.app;

import android.content.DialogInterface;

/**
 * Holds no activity reference; only the dialog and the button index reach the handler.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int action;

    public DialogClickDispatcher(int i) {
        this.action = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // 0 uses MainActivity's dismiss and 1 the volume dialog. Every other value dismisses the
        // speed dialog.
        switch (this.action) {
            case 0:
                MainActivity.dismissDialog(dialogInterface, i);
                return;
            case 1:
                PlayerActivity.dismissVolumeDialog(dialogInterface, i);
                return;
            default:
                PlayerActivity.dismissSpeedDialog(dialogInterface, i);
                return;
        }
    }
}
