/*
 * Carries an UngrabServer pseudo event that has no payload between its raw object, the plain byte
 * stream and the compressed bit stream. The shared factory lets generic code build these envelopes
 * by event code. Every read or decode path builds a new, empty PseudoRawUngrabServerEvent without
 * touching the buffer. Neither direction moves any bytes or bits, so the plain pair and the
 * compressed pair stay in step only while both sides keep writing nothing.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawUngrabServerEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoUngrabServerEventEnvelope extends XEventEnvelope<PseudoRawUngrabServerEvent> {

    /**
     * The factory repeats the instance answers given below, which are no sequence number and a
     * fixed size of 1. Change both places together so factory-based and instance-based callers
     * agree.
     */
    public static final IEventFactory<PseudoRawUngrabServerEvent> factory = new IEventFactory<>() {

        @Override
        public EventCode getEventCode() {
            return EventCode.UngrabServer;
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
        public PseudoUngrabServerEventEnvelope create(
                final int serverIndex, final PseudoRawUngrabServerEvent event) {
            return new PseudoUngrabServerEventEnvelope(event, serverIndex);
        }

        @Override
        public PseudoUngrabServerEventEnvelope readBody(
                final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            // The header values (client index, sendEvent, detail, sequence number) are dropped
            // because the event stores none of them.
            return PseudoUngrabServerEventEnvelope.readBody(serverIndex, buffer);
        }

        @Override
        public PseudoUngrabServerEventEnvelope decode(
                int serverIndex,
                boolean sendEvent,
                long sequenceNumber,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return PseudoUngrabServerEventEnvelope.decode(
                    serverIndex,
                    sendEvent,
                    sequenceNumber,
                    clientCache,
                    buffer);
        }
    };

    public static PseudoUngrabServerEventEnvelope create(
            final int serverIndex) {
        final PseudoRawUngrabServerEvent event = new PseudoRawUngrabServerEvent(
                );
        return new PseudoUngrabServerEventEnvelope(event, serverIndex);
    }

    /**
     * Consumes nothing from the buffer. The body is empty, so the read position stays where the
     * caller left it.
     */
    public static PseudoUngrabServerEventEnvelope readBody(
            final int serverIndex,
            final XByteBuffer buffer) {
        final PseudoRawUngrabServerEvent event = new PseudoRawUngrabServerEvent(
                );
        return new PseudoUngrabServerEventEnvelope(event, serverIndex);
    }

    /**
     * Writes no bytes, which matches readBody reading none.
     */
    public static void writeBody(
            final PseudoRawUngrabServerEvent event,
            final XByteBuffer buffer) {
    }

    /**
     * Ignores every input except serverIndex. No bits are consumed, so the decoder's position
     * after this event equals its position before it.
     */
    public static PseudoUngrabServerEventEnvelope decode(
            final int serverIndex,
            final boolean sendEvent,
            final long sequenceNumber,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        final PseudoRawUngrabServerEvent event = new PseudoRawUngrabServerEvent(
                );
        return new PseudoUngrabServerEventEnvelope(event, serverIndex);
    }

    /**
     * Emits no bits, so decode must keep reading none or every later event in the stream would be
     * misaligned.
     */
    public static void encode(
            final PseudoRawUngrabServerEvent event,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
    }

    public PseudoUngrabServerEventEnvelope(
            final PseudoRawUngrabServerEvent event, final int serverIndex) {
        super(event, serverIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFixedSize() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize() {
        // Reports a total of 1 while writeBody reserves 0 bytes, so the single counted byte is not
        // part of the body written here.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for zero bytes because the body is empty. The static writeBody then writes nothing
        // into it.
        final XByteBuffer buffer = output.need(0);
        writeBody(response, buffer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }
}
