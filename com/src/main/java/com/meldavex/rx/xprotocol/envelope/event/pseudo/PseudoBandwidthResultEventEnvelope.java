/*
 * Carries a pseudo event reporting one float bandwidth value. On plain buffers, writeBody writes
 * that value as a raw 32-bit float and readBody reads it back. On the compressed stream, encode
 * and decode pass it through the XEncodeBuffer/XDecodeBuffer pair. Each pair writes and reads the
 * same single field, so neither side can change without the other. The instance overrides call the
 * static methods with the wrapped event. The static factory, keyed on EventCode.BandwidthResult,
 * lets a reader build envelopes before any instance exists.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawBandwidthResultEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 *  Wraps {@link com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawBandwidthResultEvent} event.
 */
public final class PseudoBandwidthResultEventEnvelope extends XEventEnvelope<PseudoRawBandwidthResultEvent> {

    /**
     * Builds an outgoing envelope straight from a measured value, with no buffer involved.
     */
    public static PseudoBandwidthResultEventEnvelope create(int serverIndex, float bandwidth) {
        PseudoRawBandwidthResultEvent event = new PseudoRawBandwidthResultEvent(bandwidth);
        return new PseudoBandwidthResultEventEnvelope(event, serverIndex);
    }

    /**
     * Reads exactly the four bytes that writeBody put there, so the buffer position advances by 4.
     */
    public static PseudoBandwidthResultEventEnvelope readBody(int serverIndex, XByteBuffer buf) {
        float bandwidth = buf.getFLOAT32();
        PseudoRawBandwidthResultEvent event = new PseudoRawBandwidthResultEvent(bandwidth);
        return new PseudoBandwidthResultEventEnvelope(event, serverIndex);
    }

    public static void writeBody(PseudoRawBandwidthResultEvent event, XByteBuffer buf) {
        buf.putFLOAT32(event.bandwidth);
    }

    /**
     * Type and sequence number are accepted to fit the factory signature but play no part. Only
     * one compressed float is read, matching encode.
     */
    public static PseudoBandwidthResultEventEnvelope decode(int serverIndex, boolean type,
                                                      long sequenceNumber, ForwarderClientState clientState, XDecodeBuffer decoder) {
        float bandwidth = decoder.decodeFLOAT32();
        PseudoRawBandwidthResultEvent event = new PseudoRawBandwidthResultEvent(bandwidth);
        return new PseudoBandwidthResultEventEnvelope(event, serverIndex);
    }

    /**
     * Encodes only the bandwidth, and no per-client cache is involved for a float.
     */
    public static void encode(PseudoRawBandwidthResultEvent event, ForwarderClientState clientState, XEncodeBuffer encoder) {
        encoder.encodeFLOAT32(event.bandwidth);
    }

    public PseudoBandwidthResultEventEnvelope(PseudoRawBandwidthResultEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * In 1 + 4, the 4 is the float body that writeBody writes, and it is counted on top of 1
     * further byte. Fixed and total size agree since the body never changes length.
     */
    @Override
    public int getFixedSize() {
        return 1 + 4;
    }

    @Override
    public int getSize() {
        return 1 + 4;
    }

    /**
     * Requests room for the 4-byte float, which is the body size: getSize minus the leading byte,
     * 5 − 1.
     */
    @Override public void writeBody(OutputBuffer<XByteBuffer> bufferOutputBuffer) {
        XByteBuffer buf = bufferOutputBuffer.need(4);
        writeBody(response, buf);
    }

    /**
     * Delegates with the wrapped event. The queue entry is not used because this event carries no
     * sequence number.
     */
    @Override
    public void encode(SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
        encode(response, clientState, encodeBuffer);
    }

    /**
     * The factory values mirror the instance overrides: no sequence number and a fixed size of 5
     * bytes.
     */
    public static final IEventFactory<PseudoRawBandwidthResultEvent> factory =
        new IEventFactory<PseudoRawBandwidthResultEvent>() {
            @Override
            public EventCode getEventCode() {
                return EventCode.BandwidthResult;
            }

            @Override
            public boolean hasSequenceNumber() {
                return false;
            }

            @Override
            public int getFixedSize() {
                return 1 + 4;
            }

            @Override
            public PseudoBandwidthResultEventEnvelope create(int serverIndex, PseudoRawBandwidthResultEvent event) {
                return new PseudoBandwidthResultEventEnvelope(event, serverIndex);
            }

            // Client index, type, extension and sequence number are dropped. Only the server index
            // and the buffer reach the static reader.
            @Override
            public PseudoBandwidthResultEventEnvelope readBody(int serverIndex, int clientIndex, boolean type, byte extension,
                                                         long sequenceNumber, XByteBuffer buf) {
                return PseudoBandwidthResultEventEnvelope.readBody(serverIndex, buf);
            }

            @Override
            public PseudoBandwidthResultEventEnvelope decode(int serverIndex, boolean type, long sequenceNumber,
                                                           ForwarderClientState clientState, XDecodeBuffer decoder) {
                return PseudoBandwidthResultEventEnvelope.decode(serverIndex, type, sequenceNumber, clientState, decoder);
            }

        };
}
