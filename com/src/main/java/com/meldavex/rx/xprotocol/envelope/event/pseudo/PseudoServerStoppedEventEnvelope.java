/*
 * Represents the server-stopped pseudo-event, which carries no body, so reading, decoding, writing
 * and encoding all consume or produce zero bytes. Both incoming paths, the factory's readBody and
 * decode, return an envelope around a fresh empty PseudoRawServerStoppedEvent for the given server
 * index. The packet size is a constant 1, matching getFixedSize, and writeBody asks the output
 * buffer for no body space.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStoppedEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Server stopped pseudo-event envelope implementation.
 *
 * @see PseudoRawServerStoppedEvent
 */
public final class PseudoServerStoppedEventEnvelope extends XEventEnvelope<PseudoRawServerStoppedEvent> {

    /**
     * Factory for this event code: fixed size 1 and no sequence number. Both readBody and decode
     * ignore every argument except the server index.
     */
    public static final IEventFactory<PseudoRawServerStoppedEvent> factory = new IEventFactory<PseudoRawServerStoppedEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.StoppedServer;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public int getFixedSize() {
			return 1;
		}

		@Override
		public PseudoServerStoppedEventEnvelope create(int serverIndex, PseudoRawServerStoppedEvent event) {
			return new PseudoServerStoppedEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoServerStoppedEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoServerStoppedEventEnvelope.readBody(serverIndex, buffer);
		}

		@Override
		public PseudoServerStoppedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoServerStoppedEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
    	
    };

    /**
     * Creates a new event.
     *
     * @param serverIndex   Current action's target server index.
     * @return New envelope.
     */
    public static PseudoServerStoppedEventEnvelope create(int serverIndex) {
        // The event carries no data, so envelopes differ only in their server index.
        PseudoRawServerStoppedEvent event = new PseudoRawServerStoppedEvent();
        return new PseudoServerStoppedEventEnvelope(event, serverIndex);
    }

    /**
     * Reads the variable-sized portion of an event packet.
     *
     * @param serverIndex   Current action's target server index.
     * @param buffer        Input data.
     * @return New envelope.
     */
    public static PseudoServerStoppedEventEnvelope readBody(int serverIndex, XByteBuffer buffer) {
        // Nothing is read from the buffer, so its position is left unchanged for the caller.
        PseudoRawServerStoppedEvent event = new PseudoRawServerStoppedEvent();
        return new PseudoServerStoppedEventEnvelope(event, serverIndex);
    }

    /**
     * Writes the variable-sized portion of an event packet.
     *
     * @param event     Event.
     * @param buffer    Output buffer.
     */
    public static void writeBody(PseudoRawServerStoppedEvent event, XByteBuffer buffer) {
    }

    /**
     * Decodes the variable-sized portion of an event packet.
     *
     * @param serverIndex   Current action's target server index.
     * @param sendEvent     Send-event flag.
     * @param sequenceNumber    Sequence number.
     * @param clientCache   Cache of client data.
     * @param buffer        Input data.
     * @return New envelope.
     */
    public static PseudoServerStoppedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Like readBody, consumes nothing from the compressed stream and ignores the client cache,
        // send-event flag and sequence number.
        PseudoRawServerStoppedEvent event = new PseudoRawServerStoppedEvent();
        return new PseudoServerStoppedEventEnvelope(event, serverIndex);
    }

    /**
     * Encodes the variable-sized portion of an event packet.
     *
     * @param event         Event.
     * @param clientCache   Cache of client data.
     * @param buffer        Output buffer.
     */
    public static void encode(PseudoRawServerStoppedEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    }

    /**
     * Constructs an event.
     *
     * @param response      Input data.
     * @param serverIndex   Current action's target server index.
     */
    public PseudoServerStoppedEventEnvelope(PseudoRawServerStoppedEvent response, int serverIndex) {
        // No state beyond what the base envelope stores.
        super(response, serverIndex);
    }

    /**
     * Answers whether or not envelope is sequence numbered.
     *
     * @return Always false.
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * Answers an event-specific constant size.
     *
     * @return Event-specific size.
     */
    @Override
    public int getFixedSize() {
        // Must equal the factory's getFixedSize so both sides agree on the packet length.
        return 1;
    }

    /**
     * Answers packet size.
     *
     * @return Packet size in bytes.
     */
    @Override
    public int getSize() {
        // The whole packet is the one fixed byte, with nothing variable added.
        return 1;
    }

    /**
     * Writes the variable-sized portion of an event packet.
     *
     * @param out   Output buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Zero bytes are requested because the static writeBody writes nothing.
        XByteBuffer buffer = out.need(0);
        writeBody(response, buffer);
    }

    /**
     * Encodes the variable-sized portion of an event packet.
     *
     * @param replyQueueEntry   Request-reply descriptor.
     * @param clientCache       Cache of client data.
     * @param buffer            Output buffer.
     */
    @Override
    public void encode(SequenceNumberQueueEntry replyQueueEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Delegates to the static encode, which emits nothing, so the compressed stream gains no
        // bytes for this event.
        encode(response, clientCache, buffer);
    }

}
