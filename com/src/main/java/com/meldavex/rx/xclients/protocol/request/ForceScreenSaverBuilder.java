/*
 * Sends a force-screen-saver request through the client, with the mode taken from a
 * ScreenSaverForceState.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.request.RawForceScreenSaverRequest;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverForceState;

public class ForceScreenSaverBuilder extends BuilderBase {

    private final int mode;

    public ForceScreenSaverBuilder(XServerClient client, ScreenSaverForceState state) {
        super(client);
        // The value sent is the enum constant's ordinal, so reordering ScreenSaverForceState
        // changes what goes out; a null state throws NullPointerException here.
        this.mode = state.ordinal();
    }

    public void send() {
        RawForceScreenSaverRequest req = new RawForceScreenSaverRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(), this.mode);
        this.client.sendRequest(req);
    }

}
