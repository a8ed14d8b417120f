/*
 * Contract for a per-event-code factory that builds event envelopes in three ways. It can wrap an
 * existing RawEvent for a client, parse a body from a plain XByteBuffer, or decode from an
 * XDecodeBuffer using per-client forwarder state.
 */
package com.meldavex.rx.xprotocol.factory.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public interface IEventFactory<EventType extends RawEvent> {
    EventCode getEventCode();

    boolean hasSequenceNumber();
    int getFixedSize();

    XEventEnvelope<EventType> create(int clientNumber, EventType event);

    XEventEnvelope<EventType> readBody(int clientNumber, int protocolVersion, boolean sendEvent, byte eventFlags, long sequenceNumber, XByteBuffer incoming);

    XEventEnvelope<EventType> decode(int clientNumber, boolean sendEvent, long sequenceNumber, ForwarderClientState clientState, XDecodeBuffer decodeBuffer);
}
