/*
 * Forwards every key event of a dialog to UpdateChecker.onForceUpdateKey and returns its result,
 * which tells the dialog whether the key was consumed.
 */
package com.weldenor.app;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class UpdateCheckerKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return UpdateChecker.onForceUpdateKey(dialog, keyCode, event);
    }
}
