package com.weldenor.app;

/**
 * The target is untyped: action 0 needs a ChannelQualityCallback and any other value a PlayerStateListener.
 */
public final class PlayerRunnable implements Runnable {
    public final int action;
    public final Object target;

    public PlayerRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 shows the quality buttons once the channel is found. Any other value retries the
        // player after an error.
        switch (this.action) {
            case 0:
                ChannelQualityCallback.dispatchChannelFound((ChannelQualityCallback) this.target);
                return;
            default:
                PlayerStateListener.dispatchRetry((PlayerStateListener) this.target);
                return;
        }
    }
}
