/*
 * Carries a flush-client-output pseudo event, made of a client index, a sequence number and a
 * one-byte lastFlush value. The factory's readBody and decode delegate to static readers. The
 * client index and sequence number arrive as arguments, with the compressed path taking the index
 * from clientCache.index, and only lastFlush is read from the body. The instance writeBody and
 * encode pass the wrapped response to the static writers. The plain path carries lastFlush as a
 * CARD8 and the compressed path as an XBoolean enum value, so the two methods of each pair must
 * use the same form.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoFlushClientOutputEventEnvelope extends
        XEventEnvelope<PseudoRawFlushClientOutputEvent> {
    
    /**
     * Factory for the flush-client-output code. It reports a sequence number and a fixed size of
     * 5, both kept in step with the instance methods.
     */
    public static final IEventFactory<PseudoRawFlushClientOutputEvent> factory = 
                                                                    new IEventFactory<PseudoRawFlushClientOutputEvent>() {
                                                                    public EventCode getEventCode() {
                                                                        return EventCode.FlushClientOutput;
                                                                    }
                                                                
                                                                    public boolean hasSequenceNumber() {
                                                                        return true;
                                                                    }

                                                                    @Override
                                                                    public int getFixedSize() {
                                                                        // Five bytes: four that this class never writes plus
                                                                        // the one-byte body, which is why writeBody reserves
                                                                        // getSize() - 4.
                                                                        return 5;
                                                                    }

                                                                    public PseudoFlushClientOutputEventEnvelope create(
                                                                            int serverIndex,
                                                                            PseudoRawFlushClientOutputEvent e) {
                                                                        return new PseudoFlushClientOutputEventEnvelope(
                                                                                e, serverIndex);
                                                                    }

                                                                    // sendEvent and detail are dropped; clientIndex and
                                                                    // sequenceNumber are carried into the event
                                                                    // unchanged.
                                                                    public PseudoFlushClientOutputEventEnvelope readBody(
                                                                            int serverIndex,
                                                                            int clientIndex, boolean sendEvent,
                                                                            byte detail, long sequenceNumber,
                                                                            XByteBuffer inbound) {
                                                                        return PseudoFlushClientOutputEventEnvelope
                                                                                .readBody(
                                                                                        serverIndex,
                                                                                        clientIndex,
                                                                                        sequenceNumber, inbound);
                                                                    }

                                                                    public PseudoFlushClientOutputEventEnvelope decode(
                                                                            int serverIndex, boolean sendEvent,
                                                                            long sequenceNumber,
                                                                            ForwarderClientState clientCache,
                                                                            XDecodeBuffer inbound) {
                                                                        return PseudoFlushClientOutputEventEnvelope
                                                                                .decode(serverIndex,
                                                                                        sendEvent,
                                                                                        sequenceNumber,
                                                                                        clientCache,
                                                                                        inbound);
                                                                    }
                                                                };

    /**
     * Builds the event straight from values, with no buffer read.
     */
    public static PseudoFlushClientOutputEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int lastFlush) {
        PseudoRawFlushClientOutputEvent e = new PseudoRawFlushClientOutputEvent(clientIndex, sequenceNumber, lastFlush);
        return new PseudoFlushClientOutputEventEnvelope(e, serverIndex);
    }
    
    public static PseudoFlushClientOutputEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer inbound) {
        // The single body byte, read as a CARD8 into an int.
        int lastFlush = inbound.getCARD8asInt();
        
        PseudoRawFlushClientOutputEvent e = new PseudoRawFlushClientOutputEvent(clientIndex, sequenceNumber, lastFlush);
        return new PseudoFlushClientOutputEventEnvelope(e, serverIndex);
    }

    public static void writeBody(PseudoRawFlushClientOutputEvent e, XByteBuffer outbound) {
        // Written as one CARD8; readBody reads exactly this byte back.
        outbound.putCARD8asInt(e.lastFlush);
    }
    
    public static PseudoFlushClientOutputEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
            ForwarderClientState clientCache, XDecodeBuffer inbound) {
        // Decoded against XBoolean, the same enum class encode uses; changing one without the
        // other would misread the value.
        int lastFlush = inbound.decodeENUMasInt(XBoolean.class);
        
        // The client index comes from clientCache.index, and sendEvent is ignored.
        PseudoRawFlushClientOutputEvent e = new PseudoRawFlushClientOutputEvent(clientCache.index, sequenceNumber, lastFlush);
        return new PseudoFlushClientOutputEventEnvelope(e, serverIndex);
    }

    public static void encode(PseudoRawFlushClientOutputEvent e, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
        // Encoded as an XBoolean enum value rather than a raw byte, so the compressed form follows
        // that enum's values.
        outbound.encodeENUMasInt(e.lastFlush, XBoolean.class);
    }

    public PseudoFlushClientOutputEventEnvelope(PseudoRawFlushClientOutputEvent e, int serverIndex) {
        super(e, serverIndex);
    }
    
    /**
     * Must match the factory's getFixedSize of 5.
     */
    public int getFixedSize() {
        return 5;
    }
    
    public int getSize() {
        return getFixedSize();
    }

    public void writeBody(OutputBuffer<XByteBuffer> outbound) {
        // Example: getSize() is 5, so need(1) reserves the single byte that putCARD8asInt fills.
        XByteBuffer o = outbound.need(getSize() - 4);
        writeBody(response, o);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
        // requestCache is unused; only the wrapped event and clientCache go to the static encode,
        // which itself ignores clientCache.
        encode(response, clientCache, outbound);
    }
    
}
