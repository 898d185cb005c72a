package com.quasatia.stopsnearme;

/**
 * Whether the main screen is visible.
 */
public enum AppLifecycleState {
    /**
     * Declaration order gives Started ordinal 0 and Stopped ordinal 1.
     */
    Started,
    Stopped
}
