/*
 * Wraps a Xinerama IsActive request in an envelope. The request carries nothing after its header,
 * so the raw request holds only a client index and a sequence number. The factory builds it three
 * ways: from plain bytes through readBody, from the compressed stream through decode, and during
 * replay through translate. The factory marks the request as sequenced and synchronous, and the
 * instance override repeats the synchronous flag. The instance writeBody and encode hand off to
 * static twins, which emit nothing because there is no body.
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
import com.meldavex.rx.xserver.clientconnector.request.xinerama.RawXineramaIsActiveRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaIsActiveRequestEnvelope extends XRequestEnvelope<RawXineramaIsActiveRequest> {
    /**
     * The registry entry is keyed by the XINERAMA major opcode and the IsActive minor opcode, and
     * each create path returns a new envelope.
     */
    public static final IRequestFactory<RawXineramaIsActiveRequest> factory = new IRequestFactory<RawXineramaIsActiveRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINERAMA;
        }

        @Override
        public Enum getMinorOpCode() {
            return XineramaOpCode.XineramaIsActive;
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
        public XineramaIsActiveRequestEnvelope create(RawXineramaIsActiveRequest raw) {
            return new XineramaIsActiveRequestEnvelope(raw);
        }

        @Override
        public XineramaIsActiveRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer in) throws ErrorException {
            return XineramaIsActiveRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public XineramaIsActiveRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queuedRequest, ForwarderClientState client, XDecodeBuffer in) {
            return XineramaIsActiveRequestEnvelope.decode(sequenceNumber, queuedRequest, client, in);
        }

        @Override
        public RawXineramaIsActiveRequest translate(RawXineramaIsActiveRequest out, ITranslator ctx) {
            return new RawXineramaIsActiveRequest(ctx.getClientIndex(), ctx.getSequenceNumber());
         }

    };

    public static XineramaIsActiveRequestEnvelope create(int clientIndex, long sequenceNumber) {
        RawXineramaIsActiveRequest raw = new RawXineramaIsActiveRequest(clientIndex, sequenceNumber);
        return new XineramaIsActiveRequestEnvelope(raw);
    }

    /**
     * The buffer is left untouched, since no field follows the header.
     */
    public static XineramaIsActiveRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
        RawXineramaIsActiveRequest raw = new RawXineramaIsActiveRequest(clientIndex, sequenceNumber);
        return new XineramaIsActiveRequestEnvelope(raw);
    }

    /**
     * Nothing is written, which keeps this in step with readBody, which reads nothing.
     */
    public static void writeBody(RawXineramaIsActiveRequest raw, XByteBuffer out) {
        
    }

    public static XineramaIsActiveRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queuedRequest, ForwarderClientState client, XDecodeBuffer in) {
        // The client comes from client.index, and nothing is decoded from in, which mirrors encode
        // writing nothing.
        RawXineramaIsActiveRequest raw = new RawXineramaIsActiveRequest(client.index, sequenceNumber); 
        return new XineramaIsActiveRequestEnvelope(raw);
    }

    public static void encode(RawXineramaIsActiveRequest raw, ForwarderClientState client, SequenceNumberQueueEntry queuedRequest, XEncodeBuffer out) {
        
    }

    public XineramaIsActiveRequestEnvelope(RawXineramaIsActiveRequest raw) {
        super(raw);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Four bytes is the whole request, the header alone, because the body adds nothing.
        return 4; 
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // need(0) reserves no space because writeBody emits no bytes. Adding a body field would
        // mean raising both this figure and getSize.
        XByteBuffer out = buffer.need(0);
        XineramaIsActiveRequestEnvelope.writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry queuedRequest, XEncodeBuffer out) {
        XineramaIsActiveRequestEnvelope.encode(request, client, queuedRequest, out);
    }
}
