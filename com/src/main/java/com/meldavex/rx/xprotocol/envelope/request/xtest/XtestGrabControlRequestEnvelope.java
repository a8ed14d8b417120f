package com.meldavex.rx.xprotocol.envelope.request.xtest;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGrabControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XTEST GrabControl request. The body is one CARD8 flag followed by 3 pad bytes,
 * and no reply is expected.
 */
public final class XtestGrabControlRequestEnvelope extends XRequestEnvelope<RawXtestGrabControlRequest> {
    public static XtestGrabControlRequestEnvelope create(int clientIndex, long sequenceNumber, int becomeImpervious) {
        RawXtestGrabControlRequest request = new RawXtestGrabControlRequest(clientIndex, sequenceNumber, becomeImpervious);
        return new XtestGrabControlRequestEnvelope(request);
    }

    public static XtestGrabControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
        // Read as an int from 0 to 255 and not checked against XBoolean at this point.
        int becomeImpervious = in.getCARD8asInt();
        // Consumes the padding so the body takes exactly the 4 bytes that writeBody produces.
        in.skipPAD8(3);
        RawXtestGrabControlRequest request = new RawXtestGrabControlRequest(clientIndex, sequenceNumber, becomeImpervious);
        return new XtestGrabControlRequestEnvelope(request);
    }

    /** Writes the message body of the message to out. */
    public static void writeBody(RawXtestGrabControlRequest request, XByteBuffer out) {
        out.putCARD8asInt(request.becomeImpervious);
        // Padding brings the body to 4 bytes, keeping the request length a multiple of 4.
        out.putPAD8(3);
    }

    /**
     * The compressed form carries only the flag, encoded as an XBoolean enum, with no padding
     * bytes.
     */
    static public XtestGrabControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XDecodeBuffer inBuf) {
        // Must use the same enum class as encode, or the value decodes differently.
        int becomeImpervious = inBuf.decodeENUMasInt(XBoolean.class);
        RawXtestGrabControlRequest request = new RawXtestGrabControlRequest(clientCache.index, sequenceNumber, becomeImpervious);
        return new XtestGrabControlRequestEnvelope(request);
    }

    static public void encode(RawXtestGrabControlRequest request,
        ForwarderClientState clientCache, SequenceNumberQueueEntry entry, XEncodeBuffer buffer) {
        // Mirrors decode. Changing the enum class here breaks decoding on the other side.
        buffer.encodeENUMasInt(request.becomeImpervious, XBoolean.class);
    }

    public static final IRequestFactory<RawXtestGrabControlRequest> factory = new IRequestFactory<RawXtestGrabControlRequest>() {
        /** The major opcode. */
        public OpCode getMajorOpCode() {
            return OpCode.XTEST;
        }

        /** The minor opcode. */
        public Enum getMinorOpCode() {
            return XTestOpCode.XTESTGrabControl;
        }

        /** Clients expect an application sequence number to be contained in the request. */
        public boolean hasSequenceNumber() {
            return true;
        }

        /** A reply is not expected. */
        public boolean isSynchronous() {
            return false;
        }

        /** Creates a new envelope from a request. */
        public XtestGrabControlRequestEnvelope create(RawXtestGrabControlRequest request) {
            return new XtestGrabControlRequestEnvelope(request);
        }

        /** Reads a message. Enter the read buffer after the header. Throw an error (or subclass) if one occurse. */
        public XtestGrabControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodySize, XByteBuffer in) throws ErrorException {
            return XtestGrabControlRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        /** Decodes a message. */
        public XtestGrabControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XDecodeBuffer inBuf) {
            return XtestGrabControlRequestEnvelope.decode(sequenceNumber, entry, clientCache, inBuf);
        }

        /** Creates a new request, translated according to the translator: the fields are copied and clientIndex and
         *  sequenceNumber are taken from the translator. */
        public RawXtestGrabControlRequest translate(RawXtestGrabControlRequest request, ITranslator translator) {
            return new RawXtestGrabControlRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.becomeImpervious);
        }
    };

    public XtestGrabControlRequestEnvelope(RawXtestGrabControlRequest request) {
        super(request);
    }

    /** Return the size of this envelope. The contract of this method is that the size returned must equal to the
     *  size in bytes of the envelope when serialization. */
    public int getSize() {
        // 8 bytes is the 4-byte body (1 flag byte and 3 pad bytes) plus 4 more. Keep this in step
        // with writeBody.
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // 4 bytes covers the flag and its 3 pad bytes.
        XByteBuffer body = out.need(4);
        writeBody(request, body);
    }

    /** Defers to static method. */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry entry, XEncodeBuffer outBuf) {
        encode(request, clientCache, entry, outBuf);
    }
}
