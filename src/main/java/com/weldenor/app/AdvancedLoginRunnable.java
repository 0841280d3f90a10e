package com.weldenor.app;

public final class AdvancedLoginRunnable implements Runnable {
    public final int action;
    public final LoginActivity activity;
    public final String serverUrl;
    public final String username;
    public final String password;

    /**
     * The action comes last, after the three strings. Both handlers receive the strings in the
     * same order.
     */
    public AdvancedLoginRunnable(LoginActivity loginActivity, String serverUrl, String username, String password, int action) {
        this.action = action;
        this.activity = loginActivity;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        // Action 0 tests the advanced connection. Any other value finishes the advanced login.
        switch (this.action) {
            case 0:
                LoginActivity.testAdvancedConnection(this.activity, this.serverUrl, this.username, this.password);
                return;
            default:
                LoginActivity.finishAdvancedLogin(this.activity, this.serverUrl, this.username, this.password);
                return;
        }
    }
}
