/*
 * Carries a pseudo event that marks a sequence-number rollover for one client and has no payload.
 * Its whole size is the single header byte, so writeBody and encode put no body bytes at all. The
 * client index is the only data, and it is never written into the body. When read, it comes from
 * the header's clientIndex; when decoded, it comes from the ForwarderClientState passed in.
 * Decoding therefore needs the state of the client whose stream is being read.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSequenceNumRolloverEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoSequenceNumRolloverEventEnvelope extends XEventEnvelope<PseudoRawSequenceNumRolloverEvent> {
    public static final IEventFactory<PseudoRawSequenceNumRolloverEvent> factory = new IEventFactory<PseudoRawSequenceNumRolloverEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.SequenceNumRollover;
        }

        @Override
        public boolean hasSequenceNumber() {
            return false;
        }

        @Override
        public int getFixedSize() {
            return EV_FIXED_SIZE;
        }

        @Override
        public PseudoSequenceNumRolloverEventEnvelope create(final int serverIndex, final PseudoRawSequenceNumRolloverEvent rawEvent) {
            return new PseudoSequenceNumRolloverEventEnvelope(rawEvent, serverIndex);
        }

        @Override
        public PseudoSequenceNumRolloverEventEnvelope readBody(final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            // The client index comes from the already-parsed header; the body buffer is not read.
            return PseudoSequenceNumRolloverEventEnvelope.readBody(serverIndex, clientIndex, buffer);
        }

        @Override
        public PseudoSequenceNumRolloverEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return PseudoSequenceNumRolloverEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    /**
     * One byte in total: the header byte, with nothing after it.
     */
    private static final int EV_FIXED_SIZE = 1;

    public static final PseudoSequenceNumRolloverEventEnvelope create(final int serverIndex, final int clientIndex) {
        final PseudoRawSequenceNumRolloverEvent event = new PseudoRawSequenceNumRolloverEvent(clientIndex);
        return new PseudoSequenceNumRolloverEventEnvelope(event, serverIndex);
    }

    public static final PseudoSequenceNumRolloverEventEnvelope readBody(final int serverIndex, final int clientIndex, final XByteBuffer buffer) {
        final PseudoRawSequenceNumRolloverEvent event = new PseudoRawSequenceNumRolloverEvent(clientIndex);
        return new PseudoSequenceNumRolloverEventEnvelope(event, serverIndex);
    }

    /**
     * Empty on purpose: the event has no body fields, and readBody reads none back.
     */
    public static final void writeBody(final PseudoRawSequenceNumRolloverEvent event, final XByteBuffer buffer) {
    }

    public static final PseudoSequenceNumRolloverEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        // The client index is taken from the decoding client's state rather than from the stream,
        // which encode leaves empty.
        final PseudoRawSequenceNumRolloverEvent event = new PseudoRawSequenceNumRolloverEvent(clientCache.index);
        return new PseudoSequenceNumRolloverEventEnvelope(event, serverIndex);
    }

    /**
     * Writes no bits; decode relies on this and reads nothing.
     */
    public static final void encode(final PseudoRawSequenceNumRolloverEvent event, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
    }


    // instance methods
    public PseudoSequenceNumRolloverEventEnvelope(final PseudoRawSequenceNumRolloverEvent event, final int serverIndex) {
        super(event, serverIndex);
    }

    // implements abstract methods
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getFixedSize() {
        return EV_FIXED_SIZE;
    }

    @Override
    public int getSize() {
        // Matches EV_FIXED_SIZE: a single header byte and no body.
        return 1;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // EV_FIXED_SIZE - 1 is 0, so output.need is asked for no space and writeBody then writes
        // nothing.
        final int size = EV_FIXED_SIZE - 1;
        final XByteBuffer buffer = output.need(size);
        writeBody(response, buffer);
    }

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }

}
