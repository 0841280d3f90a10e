package com.weldenor.app;

public final class LoginResponseCodeRunnable implements Runnable {
    public final int action;
    public final LoginActivity activity;
    public final int code;

    /**
     * Parameter order differs from the field order: code is the code shown, and action selects
     * the handler.
     */
    public LoginResponseCodeRunnable(LoginActivity loginActivity, int code, int action) {
        this.action = action;
        this.activity = loginActivity;
        this.code = code;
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
