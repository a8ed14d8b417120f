/*
 * Carries an exception pseudo event, made of a client index, a sequence number and an exception
 * message. The message is sent as a serialized byte array with a length in front. The factory's
 * readBody and decode delegate to static readers, which read the length and the bytes, deserialize
 * them back to a String and keep the bytes in the envelope; create keeps none. On the send side,
 * getSize, writeBody and encode all go through getSerializedExceptionString. That method
 * serializes response.exceptionString once, on first use, and then reuses the array, so the size
 * and the written bytes always agree. The plain path pads the array to four bytes; the compressed
 * path adds no padding.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawExceptionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoExceptionEventEnvelope extends
        XEventEnvelope<PseudoRawExceptionEvent> {
    
    /**
     * Factory for the exception code. The event has a sequence number taken from the caller, and
     * its size depends on the message, so getFixedSize gives 0 and the real size must come from an
     * instance's getSize.
     */
    public static final IEventFactory<PseudoRawExceptionEvent> factory = new IEventFactory<PseudoRawExceptionEvent>() {
                                                                    public EventCode getEventCode() {
                                                                        return EventCode.Exception;
                                                                    }
                                                                
                                                                    public boolean hasSequenceNumber() {
                                                                        return true;
                                                                    }

                                                                    @Override
                                                                    public int getFixedSize() {
                                                                        // variable length
                                                                        return 0;
                                                                    }

                                                                    public PseudoExceptionEventEnvelope create(
                                                                            int serverIndex,
                                                                            PseudoRawExceptionEvent e) {
                                                                        return new PseudoExceptionEventEnvelope(
                                                                                e, serverIndex);
                                                                    }

                                                                    // sendEvent and detail are dropped; clientIndex and
                                                                    // sequenceNumber come from the caller, and only the
                                                                    // message comes from the buffer.
                                                                    public PseudoExceptionEventEnvelope readBody(
                                                                            int serverIndex, int clientIndex,
                                                                            boolean sendEvent, byte detail,
                                                                            long sequenceNumber, XByteBuffer inbound) {
                                                                        return PseudoExceptionEventEnvelope
                                                                                .readBody(serverIndex,
                                                                                        clientIndex,
                                                                                        sequenceNumber, inbound);
                                                                    }

                                                                    public PseudoExceptionEventEnvelope decode(
                                                                            int serverIndex, boolean sendEvent,
                                                                            long sequenceNumber,
                                                                            ForwarderClientState clientCache,
                                                                            XDecodeBuffer inbound) {
                                                                        return PseudoExceptionEventEnvelope
                                                                                .decode(serverIndex,
                                                                                        sendEvent,
                                                                                        sequenceNumber,
                                                                                        clientCache,
                                                                                        inbound);
                                                                    }
                                                                };
    
    /**
     * Serialized form of response.exceptionString. It is null until readBody or decode sets it or
     * getSerializedExceptionString fills it; the send side reads it only through that method.
     */
    private byte[] serializedExceptionString;
    
    /**
     * Adds 8, a four-byte length, the array and its padding; e is unused. If pad returns the bytes
     * that round a length up to a multiple of four, as putPad(..., 4) writes, a 10-byte array
     * gives 8 + 4 + 10 + 2 = 24. A null array throws NullPointerException here, so callers pass
     * the array from getSerializedExceptionString.
     */
    public static int getSize(PseudoRawExceptionEvent e, byte[] serializedExceptionString) {
        int size = 8;
        
        // String
        size += 4 + serializedExceptionString.length;
        size += XByteBuffer.pad(serializedExceptionString.length);
        
        return size;
    }
    
    /**
     * Passes null for the bytes, so serialization waits until the first call to getSize, writeBody
     * or encode.
     */
    public static PseudoExceptionEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, String exceptionString) {
        PseudoRawExceptionEvent e = new PseudoRawExceptionEvent(clientIndex, sequenceNumber, exceptionString);
        return new PseudoExceptionEventEnvelope(e, null, serverIndex);
    }
    
    public static PseudoExceptionEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer inbound) {
        // read String
        int exceptionStringLength = (int)inbound.getCARD32();
        byte[] serializedExceptionString = new byte[exceptionStringLength];
        inbound.get(serializedExceptionString);
        // Deserialized with the same false flag that getSerializedExceptionString passes to
        // serialize; a result that is not a String fails the cast with ClassCastException.
        String exceptionString = (String) CompressionUtility.deserialize(serializedExceptionString, false);
        // Skips the pad bytes that writeBody's putPad adds after the array, leaving the buffer at
        // the next item.
        inbound.skipPad(exceptionStringLength, 4);
        
        PseudoRawExceptionEvent e = new PseudoRawExceptionEvent(clientIndex, sequenceNumber, exceptionString);
        // Keeps the received bytes so that sending this envelope again reuses them instead of
        // serializing once more.
        return new PseudoExceptionEventEnvelope(e, serializedExceptionString, serverIndex);
    }

    public static void writeBody(PseudoRawExceptionEvent e, XByteBuffer outbound, byte[] serializedExceptionString) {
        // write String
        outbound.putCARD32(serializedExceptionString.length);
        outbound.put(serializedExceptionString);
        outbound.putPad(serializedExceptionString.length, 4);
    }
    
    public static PseudoExceptionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
            ForwarderClientState clientCache, XDecodeBuffer inbound) {
        // read String
        int exceptionStringLength = inbound.decodeCARD32asInt(32, 8);
        // No padding is skipped here, because encode writes the bytes with encodeLISTofINT8 and no
        // pad.
        byte[] serializedExceptionString = inbound.decodeLISTofINT8(exceptionStringLength);
        String exceptionString = (String) CompressionUtility.deserialize(serializedExceptionString, false);
        
        // The client index comes from clientCache.index, not from the stream.
        PseudoRawExceptionEvent e = new PseudoRawExceptionEvent(clientCache.index, sequenceNumber, exceptionString);
        return new PseudoExceptionEventEnvelope(e, serializedExceptionString, serverIndex);
    }

    public static void encode(PseudoRawExceptionEvent e, ForwarderClientState clientCache,
            XEncodeBuffer outbound, byte[] serializedExceptionString) {
        // write String
        outbound.encodeCARD32asInt(serializedExceptionString.length, 32, 8);
        outbound.encodeLISTofINT8(serializedExceptionString);
    }

    /**
     * Leaves the bytes null, so getSerializedExceptionString serializes them on first use.
     */
    public PseudoExceptionEventEnvelope(PseudoRawExceptionEvent e, int serverIndex) {
        super(e, serverIndex);
        this.serializedExceptionString = null;
    }

    public PseudoExceptionEventEnvelope(PseudoRawExceptionEvent e, byte[] serializedExceptionString, int serverIndex) {
        super(e, serverIndex);
        this.serializedExceptionString = serializedExceptionString;
    }

    @Override
    public int getFixedSize() {
        // The length varies with the message; the real size comes from getSize.
        return 0;
    }
    
    public int getSize() {
        return getSize(response, getSerializedExceptionString());
    }

    public void writeBody(OutputBuffer<XByteBuffer> outbound) {
        // Fetched once, so the room reserved and the bytes written come from the same array.
        byte[] serializedExceptionString = getSerializedExceptionString();
        
        // Subtracts the same 8 that getSize adds. In the 10-byte example above, 24 - 8 = 16 bytes
        // are reserved: the four-byte length, ten array bytes and two pad bytes.
        int size = getSize(response, serializedExceptionString) - 8;
        XByteBuffer o = outbound.need(size);
        writeBody(response, o, serializedExceptionString);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer outbound) {
        // Uses the same cached array as getSize and writeBody, so both paths send identical
        // message bytes.
        byte[] serializedExceptionString = getSerializedExceptionString();
        
        encode(response, clientCache, outbound, serializedExceptionString);
    }
    
    /**
     * synchronized so the null check and the assignment cannot interleave between threads, which
     * would serialize twice, and so every caller sees the stored array.
     */
    private synchronized byte[] getSerializedExceptionString() {
        if (serializedExceptionString == null) {
            serializedExceptionString = CompressionUtility.serialize(response.exceptionString, false).getBuf();
        }
        
        return serializedExceptionString;
    }
}
