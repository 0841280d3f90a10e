package com.applovin.impl.sdk;

/**
 * Stand-in for the AppLovin SDK's internal SDK handle that tasks (task.RunnableTask) are created
 * with; holds nothing.
 */
public class Sdk {
}
