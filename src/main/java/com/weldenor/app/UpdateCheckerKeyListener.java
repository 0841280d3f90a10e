package com.weldenor.app;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Holds no state. The returned boolean tells the dialog whether the key event was consumed.
 */
public final class UpdateCheckerKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return UpdateChecker.onForceUpdateKey(dialogInterface, i, keyEvent);
    }
}
