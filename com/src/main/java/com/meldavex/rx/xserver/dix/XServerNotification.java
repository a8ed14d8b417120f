package com.meldavex.rx.xserver.dix;

/**
 * Represents a significant event on an individual XServer instance.
 */
public class XServerNotification {

    private final XServer server;

    /**
     * Carries only the server that raised the event; it is stored without a null check.
     */
    public XServerNotification(XServer server) {
        this.server = server;
    }

    public XServer getXServer() {
        return server;
    }
}
