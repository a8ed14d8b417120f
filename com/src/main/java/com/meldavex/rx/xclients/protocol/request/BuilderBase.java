/*
 * Subclasses use client at send time for the client index, the next sequence number and the send
 * itself.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;

/**
 * Common base of the request builders: holds the connection the request is sent over.
 */
public abstract class BuilderBase {

    protected final XServerClient client;

    protected BuilderBase(final XServerClient client) {
        this.client = client;
    }
}
