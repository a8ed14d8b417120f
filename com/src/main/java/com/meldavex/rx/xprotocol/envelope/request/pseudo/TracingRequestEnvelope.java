/*
 * Carries one tracing flag, held as an int, between plain wire form, compressed form and the
 * static factory registered as the PSEUDOTracing minor opcode. In plain form the body is 4 bytes:
 * the flag as a CARD8 followed by 3 pad bytes. The compressed codec instead writes the flag as an
 * XBoolean enum value, with no padding. The instance methods delegate to the static methods using
 * this.request.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawTracingRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class TracingRequestEnvelope extends XRequestEnvelope<RawTracingRequest> {

    /**
     * Takes the flag as a plain int; nothing here checks that it is a valid boolean value.
     */
    public static TracingRequestEnvelope create(int enabled) {
        RawTracingRequest request = new RawTracingRequest(enabled);
        return new TracingRequestEnvelope(request);
    }

    /**
     * Reads the flag as an unsigned byte, so the value lies in 0..255, and then skips 3 pad bytes;
     * the body consumes 4 bytes in total, leaving the buffer at the end of the body.
     */
    public static TracingRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        int enabled = buffer.getCARD8asInt();
        buffer.skipPAD8(3);

        RawTracingRequest request = new RawTracingRequest(enabled);
        return new TracingRequestEnvelope(request);
    }

    /**
     * Must write fields in the same order and widths that readBody reads: one byte for the flag,
     * then 3 pad bytes, for 4 bytes in all.
     */
    public static void writeBody(RawTracingRequest request, XByteBuffer buffer) {
        buffer.putCARD8asInt(request.enabled);
        buffer.putPAD8(3);
    }

    /**
     * Reads the flag as an XBoolean enum value; it must use the same enum class as encode, or the
     * decoded value will not match what was written.
     */
    public static TracingRequestEnvelope decode(ForwarderClientState clientCache,
                                                XDecodeBuffer buffer) {
        int enabled = buffer.decodeENUMasInt(XBoolean.class);
        RawTracingRequest request = new RawTracingRequest(enabled);
        return new TracingRequestEnvelope(request);
    }

    public static void encode(RawTracingRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        // The flag is encoded as an XBoolean enum value; changing the class here also requires
        // changing it in decode.
        buffer.encodeENUMasInt(request.enabled, XBoolean.class);
    }

    public TracingRequestEnvelope(RawTracingRequest request) {
        super(request);
    }

    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * 8 bytes = 4 bytes outside the body plus the 4-byte body, made of the flag byte and 3 pad
     * bytes.
     */
    public int getSize() {
        int size = 8;
        return size;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 4 = getSize() - 4, the exact number of bytes that the static writeBody puts out.
        XByteBuffer buffer = output.need(4);
        writeBody(this.request, buffer);
    }

    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

    public static final IRequestFactory<RawTracingRequest> factory = new IRequestFactory<RawTracingRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOTracing;
        }

        public boolean hasSequenceNumber() {
            return false;
        }

        public boolean isSynchronous() {
            return false;
        }

        public TracingRequestEnvelope create(RawTracingRequest request) {
            return new TracingRequestEnvelope(request);
        }

        public TracingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                                               int length,
                                               XByteBuffer buffer)
                throws ErrorException {
            return TracingRequestEnvelope.readBody(buffer);
        }

        public TracingRequestEnvelope decode(long sequenceNumber,
                                             SequenceNumberQueueEntry requestCache,
                                             ForwarderClientState clientCache,
                                             XDecodeBuffer buffer) {
            return TracingRequestEnvelope.decode(clientCache, buffer);
        }

        // Returns the request unchanged, because the flag contains no resource ID to remap.
        public RawTracingRequest translate(RawTracingRequest request, ITranslator translator) {
            return request;
        }
    };
}
