/*
 * Carries a cursor-timer pseudo event, made of a screen number and a serial number, between its
 * raw object form and two wire forms. The anonymous factory is the entry point for incoming data.
 * Its readBody and decode ignore most header arguments and hand off to the static readers, which
 * rebuild a PseudoRawCursorTimerEvent and wrap it with the server index. For outgoing data, the
 * instance writeBody and encode pass the wrapped event held in response to the static writers. The
 * plain byte path (readBody/writeBody) and the compressed path (decode/encode) each put screenNbr
 * before serialNumber, and each reader must take them in that same order.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCursorTimerEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoCursorTimerEventEnvelope extends
        XEventEnvelope<PseudoRawCursorTimerEvent> {
    
    /**
     * Describes this event to callers that only know its event code. Its answers must stay in step
     * with the instance methods below: both report no sequence number and a fixed size of 9.
     */
    public static final IEventFactory<PseudoRawCursorTimerEvent> factory = new IEventFactory<PseudoRawCursorTimerEvent>() {
                                                                    public EventCode getEventCode() {
                                                                        return EventCode.CursorTimer;
                                                                    }
                                                                
                                                                    public boolean hasSequenceNumber() {
                                                                        return false;
                                                                    }

                                                                    @Override
                                                                    public int getFixedSize() {
                                                                        // Nine bytes in total: the two CARD32 body fields
                                                                        // make eight, and writeBody reserves getSize() - 1,
                                                                        // so one byte of the nine is never written by this
                                                                        // class.
                                                                        return 9;
                                                                    }

                                                                    public PseudoCursorTimerEventEnvelope create(
                                                                            int serverIndex,
                                                                            PseudoRawCursorTimerEvent e) {
                                                                        return new PseudoCursorTimerEventEnvelope(
                                                                                e,
                                                                                serverIndex);
                                                                    }

                                                                    // clientIndex, sendEvent, detail and sequenceNumber
                                                                    // are dropped here, because the body holds only the
                                                                    // screen number and the serial number.
                                                                    public PseudoCursorTimerEventEnvelope readBody(
                                                                            int serverIndex,
                                                                            int clientIndex,
                                                                            boolean sendEvent,
                                                                            byte detail,
                                                                            long sequenceNumber,
                                                                            XByteBuffer inbound) {
                                                                        return PseudoCursorTimerEventEnvelope
                                                                                .readBody(
                                                                                        serverIndex,
                                                                                        inbound);
                                                                    }

                                                                    // sendEvent, sequenceNumber and clientCache are
                                                                    // passed on, but the static decode uses none of them
                                                                    // and reads only the two encoded integers.
                                                                    public PseudoCursorTimerEventEnvelope decode(
                                                                            int serverIndex,
                                                                            boolean sendEvent,
                                                                            long sequenceNumber,
                                                                            ForwarderClientState clientCache,
                                                                            XDecodeBuffer inbound) {
                                                                        return PseudoCursorTimerEventEnvelope
                                                                                .decode(serverIndex,
                                                                                        sendEvent,
                                                                                        sequenceNumber,
                                                                                        clientCache,
                                                                                        inbound);
                                                                    }
                                                                };
    
    /**
     * Builds an envelope straight from values without touching any buffer, for code that raises
     * the event itself.
     */
    public static PseudoCursorTimerEventEnvelope create(int serverIndex, int screenNbr, int serialNumber) {
        PseudoRawCursorTimerEvent e = new PseudoRawCursorTimerEvent(screenNbr, serialNumber);
        return new PseudoCursorTimerEventEnvelope(e, serverIndex);
    }
    
    @SuppressWarnings("unused")
    public static PseudoCursorTimerEventEnvelope readBody(int serverIndex, XByteBuffer inbound) {
        // Reads exactly eight bytes, screenNbr first and then serialNumber, in the order the
        // static writeBody puts them.
        int screenNbr = inbound.getCARD32asInt();
        int serialNumber = inbound.getCARD32asInt();
        
        PseudoRawCursorTimerEvent e = new PseudoRawCursorTimerEvent(screenNbr, serialNumber);
        return new PseudoCursorTimerEventEnvelope(e, serverIndex);
    }

    public static void writeBody(PseudoRawCursorTimerEvent e, XByteBuffer outbound) {
        // This field order is the contract with readBody; swapping these two lines would make the
        // reader take the serial number as the screen number.
        outbound.putCARD32asInt(e.screenNbr);
        outbound.putCARD32asInt(e.serialNumber);
    }
    
    @SuppressWarnings("unused")
    public static PseudoCursorTimerEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
            ForwarderClientState clientCache, XDecodeBuffer inbound) {
        // Reads the compressed stream in the same order encode writes it; clientCache is unused,
        // so no per-client state affects decoding this event.
        int screenNbr = inbound.decodeCARD32asInt();
        int serialNumber = inbound.decodeCARD32asInt();
        
        PseudoRawCursorTimerEvent e = new PseudoRawCursorTimerEvent(screenNbr, serialNumber);
        return new PseudoCursorTimerEventEnvelope(e, serverIndex);
    }

    public static void encode(PseudoRawCursorTimerEvent e, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
        // Both values go through the plain CARD32 encoder with no extra parameters, so decode must
        // use the matching decodeCARD32asInt without parameters.
        outbound.encodeCARD32asInt(e.screenNbr);
        outbound.encodeCARD32asInt(e.serialNumber);
    }

    public PseudoCursorTimerEventEnvelope(PseudoRawCursorTimerEvent e, int serverIndex) {
        super(e, serverIndex);
    }
    
    /**
     * Kept in step with the factory's answer; both return false, which is why the factory's
     * readBody can discard the sequence number it is given.
     */
    public boolean hasSequenceNumber() {
        return false;
    }

    public int getFixedSize() {
        return 9;
    }
    
    /**
     * The size never varies, because the body has only two fixed-width integers.
     */
    public int getSize() {
        return getFixedSize();
    }

    public void writeBody(OutputBuffer<XByteBuffer> outbound) {
        // With a size of 9 this reserves 8 bytes, exactly what the two putCARD32asInt calls fill,
        // so getFixedSize must change together with the fields written.
        XByteBuffer o = outbound.need(getSize() - 1);
        writeBody(response, o);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
        // requestCache is not used; the compressed body depends only on the wrapped event.
        encode(response, clientCache, outbound);
    }

}
