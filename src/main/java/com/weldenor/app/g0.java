package com.weldenor.app;

/**
 * The target is untyped: action 0 needs a PlayerActivity$2 and any other value a PlayerActivity$4.
 */
public final class g0 implements Runnable {
    public final int action;
    public final Object target;

    public g0(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // 0 shows the quality buttons once the channel is found. Any other value retries the
        // player after an error.
        switch (this.action) {
            case 0:
                PlayerActivity$2.dispatchResponseLambda((PlayerActivity$2) this.target);
                return;
            default:
                PlayerActivity$4.dispatchErrorLambda((PlayerActivity$4) this.target);
                return;
        }
    }
}
