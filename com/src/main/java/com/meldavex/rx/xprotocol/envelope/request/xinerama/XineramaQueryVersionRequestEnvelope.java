/*
 * Wraps a Xinerama QueryVersion request, whose body is two CARD16 values, major then minor, in an
 * envelope. The factory builds it from plain bytes through readBody, from the compressed stream
 * through decode, or during replay through translate. Plain bytes use getCARD16 and putCARD16, and
 * the compressed stream uses decodeCARD16 and encodeCARD16. Each reader must take the two fields
 * in the same order its writer emits them. The factory marks the request as sequenced and
 * synchronous, and the instance also reports it as synchronous.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinerama;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinerama.RawXineramaQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaQueryVersionRequestEnvelope extends XRequestEnvelope<RawXineramaQueryVersionRequest> {
    /**
     * This entry is keyed by the XINERAMA major opcode and the QueryVersion minor opcode.
     */
    public static final IRequestFactory<RawXineramaQueryVersionRequest> factory = new IRequestFactory<RawXineramaQueryVersionRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINERAMA;
        }

        @Override
        public Enum getMinorOpCode() {
            return XineramaOpCode.XineramaQueryVersion;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public XineramaQueryVersionRequestEnvelope create(RawXineramaQueryVersionRequest raw) {
            return new XineramaQueryVersionRequestEnvelope(raw);
        }

        @Override
        public XineramaQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer in) throws ErrorException {
            return XineramaQueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public XineramaQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queuedRequest, ForwarderClientState client, XDecodeBuffer in) {
            return XineramaQueryVersionRequestEnvelope.decode(sequenceNumber, queuedRequest, client, in);
        }

        @Override
        public RawXineramaQueryVersionRequest translate(RawXineramaQueryVersionRequest out, ITranslator ctx) {
            // The client index and sequence number come from the playback context, while major and
            // minor are copied unchanged from the recorded request.
            return new RawXineramaQueryVersionRequest(ctx.getClientIndex(), ctx.getSequenceNumber(), out.major, out.minor);
         }

    };

    public static XineramaQueryVersionRequestEnvelope create(int clientIndex, long sequenceNumber, int major, int minor) {
        RawXineramaQueryVersionRequest raw = new RawXineramaQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
        return new XineramaQueryVersionRequestEnvelope(raw);
    }

    public static XineramaQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
        // Major is the first CARD16 after the header and minor is the second. Reading them in the
        // other order would swap the requested version.
        int major = in.getCARD16();
        int minor = in.getCARD16();
        RawXineramaQueryVersionRequest raw = new RawXineramaQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
        return new XineramaQueryVersionRequestEnvelope(raw);
    }

    public static void writeBody(RawXineramaQueryVersionRequest raw, XByteBuffer out) {
        // Writes use the same order as readBody, so a round trip of, say, major 1 and minor 1
        // gives back the same pair.
        out.putCARD16(raw.major);
        out.putCARD16(raw.minor);
    }

    public static XineramaQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queuedRequest, ForwarderClientState client, XDecodeBuffer in) {
        // These reads mirror encode below. Decoding out of order would read the client's minor
        // value as its major one.
        int major = in.decodeCARD16();
        int minor = in.decodeCARD16();
        RawXineramaQueryVersionRequest raw = new RawXineramaQueryVersionRequest(client.index, sequenceNumber, major, minor); 
        return new XineramaQueryVersionRequestEnvelope(raw);
    }

    public static void encode(RawXineramaQueryVersionRequest raw, ForwarderClientState client, SequenceNumberQueueEntry queuedRequest, XEncodeBuffer out) {
        // Encodes major first and then minor, the order decode reads them in.
        out.encodeCARD16(raw.major);
        out.encodeCARD16(raw.minor);
    }

    public XineramaQueryVersionRequestEnvelope(RawXineramaQueryVersionRequest raw) {
        super(raw);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // The request is a 4-byte header plus two 2-byte CARD16 fields: 4 + 2 + 2 = 8.
        return 8; 
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // need(4) reserves exactly the body, which is the 8 from getSize minus the 4-byte header.
        XByteBuffer out = buffer.need(4);
        XineramaQueryVersionRequestEnvelope.writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry queuedRequest, XEncodeBuffer out) {
        XineramaQueryVersionRequestEnvelope.encode(request, client, queuedRequest, out);
    }
}
