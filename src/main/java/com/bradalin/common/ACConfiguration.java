package com.bradalin.common;

import java.net.URI;

/**
 * SDK settings: mode, regional, timeouts and the cloud addresses.
 * <p>
 * The HTTP router and the WebSocket gateway come from ONE setting, the router address. By default
 * it points at the stand-in cloud on this machine: router http://127.0.0.1:19090, gateway on the
 * same host at the next port, ws://127.0.0.1:19091.
 */
public class ACConfiguration {
    /**
     * Timeouts of the HTTP requests, in seconds.
     */
    public static int CONNECT_TIMEOUT = 10;
    /**
     * Seconds, like CONNECT_TIMEOUT.
     */
    public static int READ_TIMEOUT = 30;

    private static int mode;
    private static int regional;
    private static String routerAddr = "http://127.0.0.1:19090";
    /**
     * Target of the LAN broadcasts (discovery, AP link); runs and tests set it to 127.0.0.1.
     */
    private static String broadcastAddress = "255.255.255.255";

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        ACConfiguration.mode = mode;
    }

    /**
     * Kept for AC.setRegional; the addresses do not depend on it, they come from the router
     * address alone.
     */
    public static void setRegional(int regional) {
        ACConfiguration.regional = regional;
    }

    public static String getRouterAddr() {
        return routerAddr;
    }

    /**
     * Sets the router address, e.g. "http://127.0.0.1:19090"; the gateway follows it.
     */
    public static void setRouterAddr(String routerAddr) {
        // Not checked here; a malformed value fails only later, when getAppGatewayAddr parses it.
        ACConfiguration.routerAddr = routerAddr;
    }

    /**
     * The WebSocket gateway: the router's host at the router's port + 1 ("https" gives "wss").
     * Example: http://127.0.0.1:19090 gives ws://127.0.0.1:19091.
     */
    public static String getAppGatewayAddr() {
        URI uri = URI.create(routerAddr);
        String scheme = "https".equals(uri.getScheme()) ? "wss" : "ws";
        return scheme + "://" + uri.getHost() + ":" + (uri.getPort() + 1);
    }

    public static String getBroadcastAddress() {
        return broadcastAddress;
    }

    public static void setBroadcastAddress(String broadcastAddress) {
        ACConfiguration.broadcastAddress = broadcastAddress;
    }
}
