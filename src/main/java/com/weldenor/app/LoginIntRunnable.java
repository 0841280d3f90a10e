package com.weldenor.app;

public final class LoginIntRunnable implements Runnable {
    public final int action;
    public final LoginActivity activity;
    public final int code;

    /**
     * Parameter order differs from the field order: i is the code shown, and i2 selects the
     * action.
     */
    public LoginIntRunnable(LoginActivity loginActivity, int i, int i2) {
        this.action = i2;
        this.activity = loginActivity;
        this.code = i;
    }

    @Override
    public final void run() {
        // 0 reports a connection failure. Every other value reports an activation HTTP error.
        switch (this.action) {
            case 0:
                LoginActivity.showConnectionFailedWithCode(this.activity, this.code);
                return;
            default:
                LoginActivity.showActivationHttpError(this.activity, this.code);
                return;
        }
    }
}
