/*
 * Stores a resource ID as a plain int and sends it in one KillClient request through sendRequest;
 * no reply is awaited.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.request.RawKillClientRequest;

/**
 * Forces a close-down of the client that created the given resource.
 */
public class KillClientBuilder extends BuilderBase {

    private final int resourceID;

    public KillClientBuilder(final XServerClient client, final int resourceID) {
        super(client);
        this.resourceID = resourceID;
    }

    public void send() {
        // The ID goes to the request as an int, unlike the other builders, which wrap IDs in Raw
        // types.
        final RawKillClientRequest request = new RawKillClientRequest(client.getClientIndex(), client.getNextSequenceNumber(), resourceID);
        client.sendRequest(request);
    }
}
