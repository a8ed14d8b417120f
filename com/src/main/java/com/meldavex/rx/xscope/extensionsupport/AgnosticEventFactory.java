/*
 * Supplies envelopes for a single extension event code without interpreting the event's contents.
 * readBody passes the caller's header fields, plus the stored code, to
 * AgnosticEventEnvelope.readBody, and create wraps an event that is already built. Events are
 * reported as fixed 32-byte blocks that carry a sequence number. The decode path for the
 * compressed stream throws UnsupportedOperationException.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public class AgnosticEventFactory implements IEventFactory<RawAgnosticEvent>
{
    /**
     * The code stamped on every event this factory reads, since the parameters of readBody do not
     * carry one.
     */
    private final EventCode eventCode;

    public AgnosticEventFactory(EventCode eventCode)
    {
        this.eventCode = eventCode;
    }

    @Override
    public EventCode getEventCode()
    {
        return eventCode;
    }

    @Override
    public boolean hasSequenceNumber()
    {
        return true;
    }

    @Override
    public int getFixedSize()
    {
        return 32;
    }

    @Override
    public AgnosticEventEnvelope create(int serverIndex, RawAgnosticEvent event)
    {
        return new AgnosticEventEnvelope(event, serverIndex);
    }

    @Override
    public AgnosticEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
    {
        return AgnosticEventEnvelope.readBody(serverIndex, clientIndex, eventCode, sendEvent, detail, sequenceNumber, buffer);
    }

    @Override
    public AgnosticEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        throw new UnsupportedOperationException("decode() not implemented for agnostic events");
    }
}
