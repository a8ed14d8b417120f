/*
 * Builds and sends a request that releases the keyboard grab. It always uses timestamp 0, since
 * this builder has no setter for the time, and send() adds the client index and the next sequence
 * number without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabKeyboardRequest;

public class UngrabKeyboardBuilder extends BuilderBase {
    private final RawTIMESTAMP ungrabTime = new RawTIMESTAMP(0);
    public UngrabKeyboardBuilder(XServerClient aClient) {
        super(aClient);
    }
    public void send() {
        RawUngrabKeyboardRequest req = new RawUngrabKeyboardRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                ungrabTime);
        client.sendRequest(req);
    }
}
