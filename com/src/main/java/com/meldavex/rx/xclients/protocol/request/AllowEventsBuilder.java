/*
 * Holds a mode and a timestamp, lets the caller replace the time in a chain, and sends the request
 * without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawAllowEventsRequest;
import com.meldavex.rx.xserver.protocol.AllowEventsMode;

/**
 * Releases events queued by a synchronous grab. The time defaults to 0 (CurrentTime).
 */
public class AllowEventsBuilder extends BuilderBase {

    private final int mode;
    private RawTIMESTAMP time;

    public AllowEventsBuilder(final XServerClient client, final AllowEventsMode mode) {
        super(client);
        // The wire value is the enum's ordinal, so the order of the AllowEventsMode constants
        // decides what is sent.
        this.mode = mode.ordinal();
        time = new RawTIMESTAMP(0);
    }

    public AllowEventsBuilder setTime(final int value) {
        time = new RawTIMESTAMP(value);
        return this;
    }

    public void send() {
        final RawAllowEventsRequest request = new RawAllowEventsRequest(client.getClientIndex(), client.getNextSequenceNumber(), mode, time);
        client.sendRequest(request);
    }
}
