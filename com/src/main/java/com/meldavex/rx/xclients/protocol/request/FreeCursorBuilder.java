/*
 * Sends a free-cursor request through the client for the cursor ID fixed at construction. There
 * are no setters, and each send call builds a new request object with the client's index and next
 * sequence number.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeCursorRequest;

public class FreeCursorBuilder extends BuilderBase {

    private final RawCURSOR cursor;

    public FreeCursorBuilder(XServerClient client, int cursorID) {
        super(client);
        this.cursor = new RawCURSOR(cursorID);
    }

    public void send() {
        RawFreeCursorRequest request = new RawFreeCursorRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(), this.cursor);
        this.client.sendRequest(request);
    }

}
