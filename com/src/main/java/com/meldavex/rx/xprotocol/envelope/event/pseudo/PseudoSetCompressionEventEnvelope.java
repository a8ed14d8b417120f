/*
 * Carries a per-client compression on/off flag as a pseudo-event with a one-byte body. The plain
 * path reads and writes that byte as a CARD8, and the client index comes from the header argument
 * passed to readBody. The compressed path codes the flag as an XBoolean enum and takes the client
 * index from the decoding client's cache instead. The factory sends packets to these static
 * readers, and the instance methods report a constant size of 2 and delegate to the static
 * writers.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetCompressionEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Set compression pseudo-event envelope implementation.
 *
 * @see PseudoRawSetCompressionEvent
 */
public final class PseudoSetCompressionEventEnvelope extends XEventEnvelope<PseudoRawSetCompressionEvent> {
	
    /**
     * Factory for this event code: fixed size 2 and no sequence number. Unlike the other
     * pseudo-events, readBody passes on the client index it receives, since the body holds only
     * the enable flag.
     */
    public static final IEventFactory<PseudoRawSetCompressionEvent> factory = new IEventFactory<PseudoRawSetCompressionEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.SetCompression;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public int getFixedSize() {
			return 2;
		}

		@Override
		public PseudoSetCompressionEventEnvelope create(int serverIndex, PseudoRawSetCompressionEvent event) {
			return new PseudoSetCompressionEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoSetCompressionEventEnvelope readBody(int serverIndex,	int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoSetCompressionEventEnvelope.readBody(serverIndex, clientIndex, buffer);
		}

		@Override
		public PseudoSetCompressionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoSetCompressionEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
    	
    };

    /**
     * Creates a new event.
     *
     * @param serverIndex   Current action's target server index.
     * @param clientIndex   Current action's target client index.
     * @param enable        Compression enable indicator.
     * @return New envelope.
     */
    public static PseudoSetCompressionEventEnvelope create(int serverIndex, int clientIndex, int enable) {
        // The client index is stored in the event, while serverIndex goes to the envelope.
        PseudoRawSetCompressionEvent event = new PseudoRawSetCompressionEvent(clientIndex, enable);
        return new PseudoSetCompressionEventEnvelope(event, serverIndex);
    }

    /**
     * Reads the variable-sized portion of an event packet.
     *
     * @param serverIndex   Current action's target server index.
     * @param clientIndex   Current action's target client index.
     * @param buffer        Input data.
     * @return New envelope.
     */
    public static PseudoSetCompressionEventEnvelope readBody(int serverIndex, int clientIndex, XByteBuffer buffer) {
        // The single body byte; the client index is not in the body but comes in as a parameter.
        int enable = buffer.getCARD8asInt();
        PseudoRawSetCompressionEvent event = new PseudoRawSetCompressionEvent(clientIndex, enable);
        return new PseudoSetCompressionEventEnvelope(event, serverIndex);
    }

    /**
     * Writes the variable-sized portion of an event packet.
     *
     * @param event     Event.
     * @param buffer    Output buffer.
     */
    public static void writeBody(PseudoRawSetCompressionEvent event, XByteBuffer buffer) {
        // Writes only the enable byte; the event's client index is not written here.
        buffer.putCARD8asInt(event.enable);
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
    public static PseudoSetCompressionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Decoded as an XBoolean enum, so encode must use the same class to stay in step.
        int enable = buffer.decodeENUMasInt(XBoolean.class);
        // The compressed body has no client index, so clientCache.index supplies it; sendEvent and
        // sequenceNumber are unused.
        PseudoRawSetCompressionEvent event = new PseudoRawSetCompressionEvent(clientCache.index, enable);
        return new PseudoSetCompressionEventEnvelope(event, serverIndex);
    }

    /**
     * Encodes the variable-sized portion of an event packet.
     *
     * @param event         Event.
     * @param clientCache   Cache of client data.
     * @param buffer        Output buffer.
     */
    public static void encode(PseudoRawSetCompressionEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Only the flag is encoded; the event's client index is left out because decode rebuilds
        // it from clientCache.index.
        buffer.encodeENUMasInt(event.enable, XBoolean.class);
    }

    /**
     * Constructs an event.
     *
     * @param response      Input data.
     * @param serverIndex   Current action's target server index.
     */
    public PseudoSetCompressionEventEnvelope(PseudoRawSetCompressionEvent response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * Answers whether or not event is sequence numbered.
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
        // Must match the factory's getFixedSize of 2.
        return 2;
    }

    /**
     * Answers packet size.
     *
     * @return Packet size in bytes.
     */
    @Override
    public int getSize() {
        // The whole packet is the fixed two bytes, one of which is the enable byte that writeBody
        // puts.
        return 2;
    }

    /**
     * Writes the variable-sized portion of an event packet.
     *
     * @param out   Output buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // One byte of body space, exactly what the static writeBody puts.
        XByteBuffer buffer = out.need(1);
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
        // Delegates to the static encode; replyQueueEntry is unused.
        encode(response, clientCache, buffer);
    }

}
