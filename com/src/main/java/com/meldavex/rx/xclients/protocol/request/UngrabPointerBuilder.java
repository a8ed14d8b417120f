/*
 * Builds and sends a request that releases the pointer grab. The timestamp is 0 unless
 * setUngrabTime replaces it before send(). send() stamps the client index and the next sequence
 * number and returns without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabPointerRequest;

public class UngrabPointerBuilder extends BuilderBase {
    private RawTIMESTAMP ungrabTime = new RawTIMESTAMP(0);

    public UngrabPointerBuilder(XServerClient aClient) {
        super(aClient);
    }
    public UngrabPointerBuilder setUngrabTime(int aTimeStamp) {
        ungrabTime = new RawTIMESTAMP(aTimeStamp);
        return this;
    }
    public void send() {
        RawUngrabPointerRequest req = new RawUngrabPointerRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                ungrabTime);
        client.sendRequest(req);
    }
}
