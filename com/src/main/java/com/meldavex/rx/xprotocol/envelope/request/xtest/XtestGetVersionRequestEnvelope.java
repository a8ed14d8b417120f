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
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGetVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XTEST GetVersion request. The body is two CARD16 fields, major then minor, and
 * reading, writing, decoding and encoding must all keep that order.
 */
public final class XtestGetVersionRequestEnvelope extends XRequestEnvelope<RawXtestGetVersionRequest> {
    public static XtestGetVersionRequestEnvelope create(int clientIndex, long sequenceNumber, int clientMajor, int clientMinor) {
        RawXtestGetVersionRequest request = new RawXtestGetVersionRequest(clientIndex, sequenceNumber, clientMajor, clientMinor);
        return new XtestGetVersionRequestEnvelope(request);
    }

    /**
     * Only the two version fields come from the body; the client index and sequence number come
     * from the caller.
     */
    public static XtestGetVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
        int clientMajor = in.getCARD16();
        int clientMinor = in.getCARD16();
        RawXtestGetVersionRequest request = new RawXtestGetVersionRequest(clientIndex, sequenceNumber, clientMajor, clientMinor);
        return new XtestGetVersionRequestEnvelope(request);
    }

    /** Writes the message body of the message to out. */
    public static void writeBody(RawXtestGetVersionRequest request, XByteBuffer out) {
        out.putCARD16(request.clientMajor);
        out.putCARD16(request.clientMinor);
    }

    /**
     * Reads from the compressed stream, in the same order that encode writes. The client index is
     * taken from clientCache.index.
     */
    static public XtestGetVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XDecodeBuffer inBuf) {
        int clientMajor = inBuf.decodeCARD16();
        int clientMinor = inBuf.decodeCARD16();
        RawXtestGetVersionRequest request = new RawXtestGetVersionRequest(clientCache.index, sequenceNumber, clientMajor, clientMinor);
        return new XtestGetVersionRequestEnvelope(request);
    }

    /**
     * Must write the fields in the order decode reads them, or the peer swaps major and minor.
     */
    static public void encode(RawXtestGetVersionRequest request,
        ForwarderClientState clientCache, SequenceNumberQueueEntry entry, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.clientMajor);
        buffer.encodeCARD16(request.clientMinor);
    }

    public static final IRequestFactory<RawXtestGetVersionRequest> factory = new IRequestFactory<RawXtestGetVersionRequest>() {
        /** The major opcode. */
        public OpCode getMajorOpCode() {
            return OpCode.XTEST;
        }

        /** The minor opcode. */
        public Enum getMinorOpCode() {
            return XTestOpCode.XTESTGetVersion;
        }

        /** Clients expect an application sequence number to be contained in the request. */
        public boolean hasSequenceNumber() {
            return true;
        }

        /** A reply is expected. */
        public boolean isSynchronous() {
            return true;
        }

        /** Creates a new envelope from a request. */
        public XtestGetVersionRequestEnvelope create(RawXtestGetVersionRequest request) {
            return new XtestGetVersionRequestEnvelope(request);
        }

        /** Reads a message. Enter the read buffer after the header. Throw an error (or subclass) if one occurse. */
        public XtestGetVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodySize, XByteBuffer in) throws ErrorException {
            // The body is always 4 bytes, so detail and bodySize are not consulted.
            return XtestGetVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        /** Decodes a message. */
        public XtestGetVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XDecodeBuffer inBuf) {
            return XtestGetVersionRequestEnvelope.decode(sequenceNumber, entry, clientCache, inBuf);
        }

        /** Creates a new request, translated according to the translator: the fields are copied and clientIndex and
         *  sequenceNumber are taken from the translator. */
        public RawXtestGetVersionRequest translate(RawXtestGetVersionRequest request, ITranslator translator) {
            return new RawXtestGetVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.clientMajor, request.clientMinor);
        }
    };

    public XtestGetVersionRequestEnvelope(RawXtestGetVersionRequest request) {
        super(request);
    }

    /** Returns true: when sent, a reply must be read synchronously. */
    public boolean isSynchronous() {
        return true;
    }

    /** Return the size of this envelope. The contract of this method is that the size returned must equal to the
     *  size in bytes of the envelope when serialization. */
    public int getSize() {
        // 8 bytes is the 4-byte body from writeBody plus 4 more. Change it together with the
        // need(4) in writeBody.
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Two CARD16 values take 4 bytes. This size and getSize must change together.
        XByteBuffer body = out.need(4);
        writeBody(request, body);
    }

    /** Defers to static method. */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry entry, XEncodeBuffer outBuf) {
        encode(request, clientCache, entry, outBuf);
    }
}
