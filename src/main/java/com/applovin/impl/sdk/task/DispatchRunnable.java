package com.applovin.impl.sdk.task;

/**
 * Binds a TaskHost to a mode so either of its actions can be handed around as a Runnable.
 */
public final class DispatchRunnable implements Runnable
{
    // 0 runs the primary action on the target, any other value the alternate one
    public final int mode;
    public final TaskHost target;

    public DispatchRunnable( final TaskHost host, final int mode )
    {
        this.mode = mode;
        this.target = host;
    }

    @Override
    public final void run()
    {
        switch ( this.mode )
        {
            case 0:
                TaskHost.runPrimary( this.target );
                return;
            // Every mode other than 0, negatives included, runs the alternate action.
            default:
                TaskHost.runAlternate( this.target );
        }
    }
}
