/*
 * Forwards a click to a static LoginActivity handler along with the stored activity and the
 * clicked view. Action 0 calls onAdvancedLoginClick, and any other value calls onActivateClick.
 */
package com.weldenor.app;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int action) {
        this.action = action;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                LoginActivity.onAdvancedLoginClick(this.activity, view);
                return;
            default:
                LoginActivity.onActivateClick(this.activity, view);
                return;
        }
    }
}
