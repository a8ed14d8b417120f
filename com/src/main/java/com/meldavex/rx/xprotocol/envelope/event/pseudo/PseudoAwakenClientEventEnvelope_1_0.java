/*
 * Carries an awaken-client pseudo event whose only content is a client index, and that index never
 * goes onto the wire. create, readBody and decode each build the same event from a client index
 * taken from their caller, and wrap it with the server index. writeBody and encode put nothing
 * into their buffers, so for this event the plain and compressed streams carry no body. The static
 * factory, keyed on EventCode.AwakenClient, lets a dispatcher read or decode envelopes without an
 * instance. Its size and sequence-number answers repeat the instance overrides.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAwakenClientEvent_1_0;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 *  Wraps {@link PseudoRawAwakenClientEvent_1_0} event.
 */
@Historical
public final class PseudoAwakenClientEventEnvelope_1_0 extends XEventEnvelope<PseudoRawAwakenClientEvent_1_0> {
    public static PseudoAwakenClientEventEnvelope_1_0 create(int serverIndex, int clientIndex) {
        PseudoRawAwakenClientEvent_1_0 event = new PseudoRawAwakenClientEvent_1_0(clientIndex);
        return new PseudoAwakenClientEventEnvelope_1_0(event, serverIndex);
    }

    /**
     * The buffer is left untouched because writeBody puts no bytes into it, so the client index
     * must come from the caller.
     */
    public static PseudoAwakenClientEventEnvelope_1_0 readBody(int serverIndex, int clientIndex, XByteBuffer buf) {
        PseudoRawAwakenClientEvent_1_0 event = new PseudoRawAwakenClientEvent_1_0(clientIndex);
        return new PseudoAwakenClientEventEnvelope_1_0(event, serverIndex);
    }

    /**
     * Writes nothing. The event's client index is not serialized, which is why readBody and decode
     * are handed it separately.
     */
    public static void writeBody(PseudoRawAwakenClientEvent_1_0 event, XByteBuffer buf) {
    }

    /**
     * Takes the client index from clientState.index rather than from the decoder, mirroring
     * encode, which emits no bits. The decoder position does not move.
     */
    public static PseudoAwakenClientEventEnvelope_1_0 decode(int serverIndex, boolean type,
                                                      long sequenceNumber, ForwarderClientState clientState, XDecodeBuffer decoder) {
        PseudoRawAwakenClientEvent_1_0 event = new PseudoRawAwakenClientEvent_1_0(clientState.index);
        return new PseudoAwakenClientEventEnvelope_1_0(event, serverIndex);
    }

    public static void encode(PseudoRawAwakenClientEvent_1_0 event, ForwarderClientState clientState, XEncodeBuffer encoder) {
    }

    /**
     * Passes the event and server index to XEventEnvelope. The instance methods below reach the
     * event again through the inherited response field.
     */
    public PseudoAwakenClientEventEnvelope_1_0(PseudoRawAwakenClientEvent_1_0 event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * Fixed and total size are both 1 because the body is empty. The two agree since nothing in
     * this event varies in length.
     */
    @Override
    public int getFixedSize() {
        return 1;
    }

    @Override
    public int getSize() {
        return 1;
    }

    /**
     * Asks the output buffer for 0 bytes, matching the empty body that the static writeBody
     * produces.
     */
    @Override public void writeBody(OutputBuffer<XByteBuffer> bufferOutputBuffer) {
        XByteBuffer buf = bufferOutputBuffer.need(0);
        writeBody(response, buf);
    }

    /**
     * The queue entry is not consulted, consistent with hasSequenceNumber returning false.
     */
    @Override
    public void encode(SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
        encode(response, clientState, encodeBuffer);
    }

    /**
     * Stateless shared factory registered under EventCode.AwakenClient. Its getFixedSize and
     * hasSequenceNumber are kept equal to the instance overrides, so answers given before an
     * envelope exists match those given after.
     */
    public static final IEventFactory<PseudoRawAwakenClientEvent_1_0> factory =
        new IEventFactory<PseudoRawAwakenClientEvent_1_0>() {
            @Override
            public EventCode getEventCode() {
                return EventCode.AwakenClient;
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
            public PseudoAwakenClientEventEnvelope_1_0 create(int serverIndex, PseudoRawAwakenClientEvent_1_0 event) {
                return new PseudoAwakenClientEventEnvelope_1_0(event, serverIndex);
            }

            // Type, extension and sequence number are dropped. The client index is forwarded
            // because it is the only field the event holds.
            @Override
            public PseudoAwakenClientEventEnvelope_1_0 readBody(int serverIndex, int clientIndex, boolean type, byte extension,
                                                         long sequenceNumber, XByteBuffer buf) {
                return PseudoAwakenClientEventEnvelope_1_0.readBody(serverIndex, clientIndex, buf);
            }

            @Override
            public PseudoAwakenClientEventEnvelope_1_0 decode(int serverIndex, boolean type, long sequenceNumber,
                                                           ForwarderClientState clientState, XDecodeBuffer decoder) {
                return PseudoAwakenClientEventEnvelope_1_0.decode(serverIndex, type, sequenceNumber, clientState, decoder);
            }

        };
}
