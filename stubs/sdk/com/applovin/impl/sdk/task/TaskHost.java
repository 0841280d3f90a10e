package com.applovin.impl.sdk.task;

/**
 * Stand-in for the AppLovin SDK's internal host of two actions that DispatchRunnable runs.
 */
public interface TaskHost {

    void primary();

    void alternate();

    static void runPrimary(TaskHost host) {
        host.primary();
    }

    static void runAlternate(TaskHost host) {
        host.alternate();
    }
}
