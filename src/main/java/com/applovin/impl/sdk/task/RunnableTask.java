/*
 * Adapts a plain Runnable to the Task base class, passing along the Sdk, a name and a background
 * flag, and run simply calls the wrapped action.
 */
package com.applovin.impl.sdk.task;

import com.applovin.impl.sdk.Sdk;

/**
 * Wrapped task for arbitrary {@link Runnable}s.
 */
public class RunnableTask
    extends Task
{
    private final Runnable action;

    public RunnableTask(final Sdk sdk
        , final boolean isBackgroundTask
        , final String name
        , final Runnable action
    )
    {
        // The name is prefixed, so "load" becomes "TaskRunnable:load".
        super( "TaskRunnable:" + name, sdk, isBackgroundTask );
        this.action = action;
    }

    @Override
    public void run()
    {
        action.run();
    }

    public RunnableTask(final Sdk sdk
            , final String name
            , final Runnable action
    )
    {
        // Omitting the flag means isBackgroundTask is false.
        this( sdk, false, name, action );
    }
}
