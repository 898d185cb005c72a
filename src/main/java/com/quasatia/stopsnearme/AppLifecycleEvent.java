package com.quasatia.stopsnearme;

/**
 * Posted when the main screen starts or stops being visible.
 */
public class AppLifecycleEvent {
    public AppLifecycleState state;

    /**
     * The state is stored as given, null included.
     */
    public AppLifecycleEvent(AppLifecycleState state) {
        this.state = state;
    }
}
