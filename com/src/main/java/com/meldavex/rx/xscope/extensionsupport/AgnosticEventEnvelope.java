/*
 * Wraps an extension event whose layout is unknown as a fixed 32-byte block. readBody copies the
 * 28 bytes after the header into a RawAgnosticEvent, and writeBody copies them back out unchanged,
 * so the event passes through byte for byte. Both size methods report 32 because the layout never
 * varies. Encoding into the compressed stream is not supported and throws.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class AgnosticEventEnvelope extends XEventEnvelope<RawAgnosticEvent>
{
    public static AgnosticEventEnvelope readBody(final int serverIndex,
                                                 final int clientIndex,
                                                 final EventCode eventCode,
                                                 final boolean sendEvent,
                                                 final byte detail,
                                                 final long sequenceNumber,
                                                 final XByteBuffer buffer) {
        // the 32-byte event minus its 4-byte header
        final byte[] payload = new byte[28];

        buffer.get(payload);

        // The detail byte is masked to an unsigned value before it is stored, so a byte of -1
        // becomes 255 rather than staying negative.
        final RawAgnosticEvent event = new RawAgnosticEvent(clientIndex, eventCode, sendEvent, sequenceNumber, detail & 0xff, payload);

        return new AgnosticEventEnvelope(event, serverIndex);
    }

    public static void writeBody(final RawAgnosticEvent event,
                                 final XByteBuffer buffer) {
        buffer.put(event.data);
    }


    public AgnosticEventEnvelope(final RawAgnosticEvent event,
                                 final int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public int getFixedSize() {
        return 32;
    }

    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Asks for exactly 28 bytes, the payload length that readBody creates, and the static
        // overload then writes the event's data array as it is.
        AgnosticEventEnvelope.writeBody(response, output.need(28));
    }

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        throw new UnsupportedOperationException("encode() not implemented for agnostic events");
    }
}
