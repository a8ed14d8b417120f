/*
 * Carries an end-request pseudo event whose body on the wire is empty. Its client index and
 * sequence number come from outside the body, not from the buffer. The factory's readBody and
 * decode delegate to static builders. The client index comes from the caller's argument on the
 * plain path and from clientCache.index on the compressed path; the sequence number comes from the
 * caller on both paths. The static writeBody and encode write nothing, so the instance writeBody
 * and encode produce no body bytes. Adding a body field would mean changing readBody, writeBody,
 * decode, encode and the fixed size together.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawEndRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoEndRequestEventEnvelope extends
        XEventEnvelope<PseudoRawEndRequestEvent> {
    
    /**
     * Factory for the end-request code. Unlike the cursor timer, it reports a sequence number,
     * which reaches readBody and decode only as an argument because the body holds none.
     */
    public static final IEventFactory<PseudoRawEndRequestEvent> factory = 
                                                                new IEventFactory<PseudoRawEndRequestEvent>() {
                                                                    public EventCode getEventCode() {
                                                                        return EventCode.EndRequest;
                                                                    }
                                                                
                                                                    public boolean hasSequenceNumber() {
                                                                        return true;
                                                                    }

                                                                    @Override
                                                                    public int getFixedSize() {
                                                                        // Four bytes and no body, so writeBody's getSize() -
                                                                        // 4 reserves zero bytes.
                                                                        return 4;
                                                                    }

                                                                    public PseudoEndRequestEventEnvelope create(
                                                                            int serverIndex,
                                                                            PseudoRawEndRequestEvent e) {
                                                                        return new PseudoEndRequestEventEnvelope(
                                                                                e, serverIndex);
                                                                    }

                                                                    // sendEvent and detail are dropped; clientIndex and
                                                                    // sequenceNumber make up the whole content of the
                                                                    // event.
                                                                    public PseudoEndRequestEventEnvelope readBody(
                                                                            int serverIndex,
                                                                            int clientIndex, boolean sendEvent,
                                                                            byte detail, long sequenceNumber,
                                                                            XByteBuffer inbound) {
                                                                        return PseudoEndRequestEventEnvelope
                                                                                .readBody(
                                                                                        serverIndex,
                                                                                        clientIndex,
                                                                                        sequenceNumber, inbound);
                                                                    }

                                                                    public PseudoEndRequestEventEnvelope decode(
                                                                            int serverIndex, boolean sendEvent,
                                                                            long sequenceNumber,
                                                                            ForwarderClientState clientCache,
                                                                            XDecodeBuffer inbound) {
                                                                        return PseudoEndRequestEventEnvelope
                                                                                .decode(serverIndex,
                                                                                        sendEvent,
                                                                                        sequenceNumber,
                                                                                        clientCache,
                                                                                        inbound);
                                                                    }
                                                                };

    /**
     * Builds the event straight from values for code that raises it itself; no buffer is read.
     */
    public static PseudoEndRequestEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber) {
        PseudoRawEndRequestEvent e = new PseudoRawEndRequestEvent(clientIndex, sequenceNumber);
        return new PseudoEndRequestEventEnvelope(e, serverIndex);
    }
    
    @SuppressWarnings("unused")
    public static PseudoEndRequestEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer inbound) {
        PseudoRawEndRequestEvent e = new PseudoRawEndRequestEvent(clientIndex, sequenceNumber);
        return new PseudoEndRequestEventEnvelope(e, serverIndex);
    }

    /**
     * Writes nothing, matching readBody, which reads nothing; the two must stay symmetric.
     */
    @SuppressWarnings("unused")
    public static void writeBody(PseudoRawEndRequestEvent e, XByteBuffer outbound) {
    }
    
    @SuppressWarnings("unused")
    public static PseudoEndRequestEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
            ForwarderClientState clientCache, XDecodeBuffer inbound) {
        // The client index comes from clientCache.index rather than from an argument, so a null
        // clientCache throws NullPointerException here even though nothing is decoded.
        PseudoRawEndRequestEvent e = new PseudoRawEndRequestEvent(clientCache.index, sequenceNumber);
        return new PseudoEndRequestEventEnvelope(e, serverIndex);
    }

    /**
     * Encodes nothing, so decode takes nothing from the compressed stream for this event.
     */
    @SuppressWarnings("unused")
    public static void encode(PseudoRawEndRequestEvent e, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
    }

    public PseudoEndRequestEventEnvelope(PseudoRawEndRequestEvent e, int serverIndex) {
        super(e, serverIndex);
    }

    /**
     * Must match the factory's getFixedSize of 4.
     */
    public int getFixedSize() {
        return 4;
    }
    
    public int getSize() {
        return getFixedSize();
    }

    public void writeBody(OutputBuffer<XByteBuffer> outbound) {
        // Example: getSize() is 4, so need(0) asks for no room, and the empty static writeBody
        // fills none.
        XByteBuffer o = outbound.need(getSize() - 4);
        writeBody(response, o);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
        // The empty static encode uses neither requestCache nor clientCache.
        encode(response, clientCache, outbound);
    }
    
}
