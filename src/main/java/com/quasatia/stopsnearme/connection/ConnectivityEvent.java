/*
 * Carries one flag: true only when the network state was CONNECTED.
 */
package com.quasatia.stopsnearme.connection;

public class ConnectivityEvent {
    public boolean connected;
    public ConnectivityEvent(boolean connected){
        this.connected = connected;
    }
}
