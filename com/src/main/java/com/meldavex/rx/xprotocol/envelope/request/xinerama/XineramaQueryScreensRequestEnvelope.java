/*
 * Wraps a Xinerama QueryScreens request, which has an empty body, in an envelope whose raw request
 * records only the issuing client index and the sequence number. The factory builds it in three
 * ways: from uncompressed bytes through readBody, from the compressed stream through decode, or
 * during replay through translate. Each of these ends in the same constructor. Output goes through
 * the instance writeBody and encode, which delegate to static versions that have no fields to
 * emit. The factory flags the request as sequenced and synchronous, and the instance override also
 * reports it as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.xinerama.RawXineramaQueryScreensRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaQueryScreensRequestEnvelope extends XRequestEnvelope<RawXineramaQueryScreensRequest> {
    /**
     * This entry is selected by the XINERAMA major opcode together with the QueryScreens minor
     * opcode.
     */
    public static final IRequestFactory<RawXineramaQueryScreensRequest> factory = new IRequestFactory<RawXineramaQueryScreensRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINERAMA;
        }

        @Override
        public Enum getMinorOpCode() {
            return XineramaOpCode.XineramaQueryScreens;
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
        public XineramaQueryScreensRequestEnvelope create(RawXineramaQueryScreensRequest raw) {
            return new XineramaQueryScreensRequestEnvelope(raw);
        }

        @Override
        public XineramaQueryScreensRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer in) throws ErrorException {
            return XineramaQueryScreensRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public XineramaQueryScreensRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queuedRequest, ForwarderClientState client, XDecodeBuffer in) {
            return XineramaQueryScreensRequestEnvelope.decode(sequenceNumber, queuedRequest, client, in);
        }

        @Override
        public RawXineramaQueryScreensRequest translate(RawXineramaQueryScreensRequest out, ITranslator ctx) {
            return new RawXineramaQueryScreensRequest(ctx.getClientIndex(), ctx.getSequenceNumber());
         }

    };

    public static XineramaQueryScreensRequestEnvelope create(int clientIndex, long sequenceNumber) {
        RawXineramaQueryScreensRequest raw = new RawXineramaQueryScreensRequest(clientIndex, sequenceNumber);
        return new XineramaQueryScreensRequestEnvelope(raw);
    }

    /**
     * No bytes are consumed from in, because the request ends at its header.
     */
    public static XineramaQueryScreensRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
        RawXineramaQueryScreensRequest raw = new RawXineramaQueryScreensRequest(clientIndex, sequenceNumber);
        return new XineramaQueryScreensRequestEnvelope(raw);
    }

    /**
     * Empty because there are no body fields, which matches readBody reading none.
     */
    public static void writeBody(RawXineramaQueryScreensRequest raw, XByteBuffer out) {
        
    }

    public static XineramaQueryScreensRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queuedRequest, ForwarderClientState client, XDecodeBuffer in) {
        // The client index comes from the forwarder's client state rather than from the stream,
        // and nothing is decoded, just as encode writes nothing.
        RawXineramaQueryScreensRequest raw = new RawXineramaQueryScreensRequest(client.index, sequenceNumber); 
        return new XineramaQueryScreensRequestEnvelope(raw);
    }

    public static void encode(RawXineramaQueryScreensRequest raw, ForwarderClientState client, SequenceNumberQueueEntry queuedRequest, XEncodeBuffer out) {
        
    }

    public XineramaQueryScreensRequestEnvelope(RawXineramaQueryScreensRequest raw) {
        super(raw);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // The four-byte header is the entire request.
        return 4; 
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // need(0) matches the zero-length body. A field added later would have to grow this and
        // getSize together.
        XByteBuffer out = buffer.need(0);
        XineramaQueryScreensRequestEnvelope.writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry queuedRequest, XEncodeBuffer out) {
        XineramaQueryScreensRequestEnvelope.encode(request, client, queuedRequest, out);
    }
}
