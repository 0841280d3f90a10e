package com.weldenor.app;

public final class LoginStringsRunnable implements Runnable {
    public final int action;
    public final LoginActivity activity;
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    /**
     * The action comes last, after the three strings. Both handlers receive the strings in the
     * same order.
     */
    public LoginStringsRunnable(LoginActivity loginActivity, String str, String str2, String str3, int i) {
        this.action = i;
        this.activity = loginActivity;
        this.firstValue = str;
        this.secondValue = str2;
        this.thirdValue = str3;
    }

    @Override
    public final void run() {
        // Action 0 tests the advanced connection. Any other value finishes the advanced login.
        switch (this.action) {
            case 0:
                LoginActivity.testAdvancedConnection(this.activity, this.firstValue, this.secondValue, this.thirdValue);
                return;
            default:
                LoginActivity.finishAdvancedLogin(this.activity, this.firstValue, this.secondValue, this.thirdValue);
                return;
        }
    }
}
