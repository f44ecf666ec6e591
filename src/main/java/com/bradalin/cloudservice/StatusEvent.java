package com.bradalin.cloudservice;

/**
 * Connection state of the push channel.
 */
public interface StatusEvent {

    void onConnect();

    void onDisconnect();
}
