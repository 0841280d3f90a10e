/*
 * Carries a LoginActivity and an action number so that one Runnable class can show any of seven
 * login error messages. run() switches on the action and calls the matching static show method
 * with only the activity; no code or message text is carried. Actions 0 to 5 each pick a different
 * handler, and 6 or any other value shows the server URL not found message.
 */
package com.weldenor.app;

public final class LoginRunnable implements Runnable {
    public final int action;
    public final LoginActivity activity;

    public LoginRunnable(LoginActivity loginActivity, int action) {
        this.action = action;
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                LoginActivity.showAdvancedTimeout(this.activity);
                return;
            case 1:
                LoginActivity.showServerConnectionFailed(this.activity);
                return;
            case 2:
                LoginActivity.showAdvancedConnectionError(this.activity);
                return;
            case 3:
                LoginActivity.showInvalidCredentials(this.activity);
                return;
            case 4:
                LoginActivity.showInvalidAdvancedCredentials(this.activity);
                return;
            case 5:
                LoginActivity.showInvalidServerUrl(this.activity);
                return;
            default:
                LoginActivity.showServerUrlNotFound(this.activity);
                return;
        }
    }
}
