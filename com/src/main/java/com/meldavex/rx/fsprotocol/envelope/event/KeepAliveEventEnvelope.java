/*
 * Handles the keep-alive event, whose body is a single 32-bit timestamp, through the same factory,
 * create, readBody and writeBody pattern as the other event envelopes.
 */
package com.meldavex.rx.fsprotocol.envelope.event;

import com.meldavex.rx.fsprotocol.factory.event.IEventFactory;
import com.meldavex.rx.fsprotocol.raw.event.RawKeepAliveEvent;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class KeepAliveEventEnvelope extends FSEventEnvelope<RawKeepAliveEvent> {

    /**
     * Its readBody ignores the length argument; the body is always 4 bytes.
     */
    public static final IEventFactory<RawKeepAliveEvent> factory = new IEventFactory<RawKeepAliveEvent>() {

        @Override
        public KeepAliveEventEnvelope create(long sequenceNumber, RawKeepAliveEvent response) {
            return new KeepAliveEventEnvelope(sequenceNumber, response);
        }

        @Override
        public KeepAliveEventEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer) {
            return KeepAliveEventEnvelope.readBody(sequenceNumber, buffer);
        }
    };

    /**
     * Convenience builder that wraps a timestamp in a raw event before enveloping it.
     */
    public static KeepAliveEventEnvelope create(
            long sequenceNumber,
            long timestamp) {

        RawKeepAliveEvent response = new RawKeepAliveEvent(timestamp);
        return new KeepAliveEventEnvelope(sequenceNumber, response);
    }

    /**
     * Reads only the 4-byte timestamp, with no trailing padding, mirroring writeBody.
     */
    public static KeepAliveEventEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestamp = buffer.getCARD32();

        RawKeepAliveEvent response = new RawKeepAliveEvent(timestamp);
        return new KeepAliveEventEnvelope(sequenceNumber, response);
    }

    public static void writeBody(RawKeepAliveEvent response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
    }

    public KeepAliveEventEnvelope(
            long sequenceNumber,
            RawKeepAliveEvent response) {

        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {
        // Fixed size of 12 bytes, of which the body written by writeBody is 4.
        return 12;
    }
}
