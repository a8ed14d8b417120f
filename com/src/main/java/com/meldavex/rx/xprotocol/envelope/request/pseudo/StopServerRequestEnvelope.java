/*
 * Wraps a stop-server pseudo request that has no fields of its own, so it can be read and written
 * in plain form, decoded and encoded through the compressor buffers, and built by the static
 * factory registered under the PSEUDO_REQUEST major opcode. The static methods do the work, and
 * the instance methods pass this.request to them. Because the request carries nothing, reading and
 * decoding consume no bytes, and writing and encoding emit none.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawStopServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class StopServerRequestEnvelope extends XRequestEnvelope<RawStopServerRequest> {

    public static StopServerRequestEnvelope create() {
        RawStopServerRequest request = new RawStopServerRequest();
        return new StopServerRequestEnvelope(request);
    }

    /**
     * Nothing is read from the buffer, because the request has no fields; every call yields a
     * fresh, empty request wrapped in a new envelope.
     */
    public static StopServerRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        RawStopServerRequest request = new RawStopServerRequest();
        return new StopServerRequestEnvelope(request);
    }

    /**
     * Emits no bytes, which matches the zero-byte buffer that the instance writeBody asks for.
     */
    public static void writeBody(RawStopServerRequest request, XByteBuffer buffer) {
    }

    /**
     * Decodes nothing from the buffer and ignores the client cache, since the encode side writes
     * nothing for this request.
     */
    public static StopServerRequestEnvelope decode(ForwarderClientState clientCache,
                                                   XDecodeBuffer buffer) {
        RawStopServerRequest request = new RawStopServerRequest();
        return new StopServerRequestEnvelope(request);
    }

    /**
     * Writes nothing to the compressed stream, so decode has nothing to read back and the two stay
     * in step.
     */
    public static void encode(RawStopServerRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
    }

    public StopServerRequestEnvelope(RawStopServerRequest request) {
        super(request);
    }

    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * A total of 4 bytes, all of which lie outside the body; the instance writeBody therefore
     * needs getSize() - 4 = 0 body bytes.
     */
    public int getSize() {
        int size = 4;
        return size;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The zero-byte request keeps the same need-then-write sequence as envelopes that do have
        // a body.
        XByteBuffer buffer = output.need(0);
        writeBody(this.request, buffer);
    }

    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

    /**
     * The dispatch entry for this pseudo request, found by the major opcode PSEUDO_REQUEST and the
     * minor opcode PSEUDOStopServer. readBody and decode ignore the client index, sequence number,
     * detail, length and request cache they are given, because there is no body for them to shape.
     */
    public static final IRequestFactory<RawStopServerRequest> factory = new IRequestFactory<RawStopServerRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOStopServer;
        }

        public boolean hasSequenceNumber() {
            return false;
        }

        public boolean isSynchronous() {
            return false;
        }

        public StopServerRequestEnvelope create(RawStopServerRequest request) {
            return new StopServerRequestEnvelope(request);
        }

        public StopServerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                                                  int length,
                                                  XByteBuffer buffer)
                throws ErrorException {
            return StopServerRequestEnvelope.readBody(buffer);
        }

        public StopServerRequestEnvelope decode(long sequenceNumber,
                                                SequenceNumberQueueEntry requestCache,
                                                ForwarderClientState clientCache,
                                                XDecodeBuffer buffer) {
            return StopServerRequestEnvelope.decode(clientCache, buffer);
        }

        // Returns the same instance unchanged, because the request holds no resource IDs for the
        // translator to remap.
        public RawStopServerRequest translate(RawStopServerRequest request, ITranslator translator) {
            return request;
        }
    };
}
