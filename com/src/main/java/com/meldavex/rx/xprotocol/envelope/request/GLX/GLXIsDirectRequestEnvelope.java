/*
 * Wraps a GLX IsDirect request whose body is one GLX context id, and converts it between the raw
 * wire body, a compressed bit stream and a playback copy. Unlike a plain integer field, the
 * context id is an XID: translate maps it through the translator. The compressed form prefixes it
 * with one flag bit that selects a 29-bit or a 32-bit field. The static factory binds the request
 * to the GLX major opcode and the IsDirect minor opcode and forwards to the static helpers, which
 * the instance methods also use.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXIsDirectRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * (CARD32 cid)
 */
public final class GLXIsDirectRequestEnvelope extends XRequestEnvelope<RawGLXIsDirectRequest> {

    /**
     * Factory for this opcode pair; it marks the request as sequenced and synchronous, in
     * agreement with the instance override.
     */
    public static final IRequestFactory<RawGLXIsDirectRequest> factory = new IRequestFactory<RawGLXIsDirectRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_IsDirect;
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
        public GLXIsDirectRequestEnvelope create(RawGLXIsDirectRequest request) {
            return new GLXIsDirectRequestEnvelope(request);
        }

        @Override
        public GLXIsDirectRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException {
            return GLXIsDirectRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLXIsDirectRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXIsDirectRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXIsDirectRequest translate(RawGLXIsDirectRequest request, ITranslator translator) {
            // The context id names a resource, so it is remapped with translateXID; the client
            // index and sequence number also come from the translator.
            final int xid = translator.translateXID(request.cid.xid);
            final RawGLX_CONTEXT cid = new RawGLX_CONTEXT(xid);

            return new RawGLXIsDirectRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    cid
            );
        }
    };


    public static GLXIsDirectRequestEnvelope create(int clientIndex, long sequenceNumber, RawGLX_CONTEXT cid) {
        RawGLXIsDirectRequest request = new RawGLXIsDirectRequest(clientIndex, sequenceNumber, cid);
        return new GLXIsDirectRequestEnvelope(request);
    }

    public static GLXIsDirectRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // The CARD32 on the wire is wrapped in a RawGLX_CONTEXT holding that id.
        int xid = buffer.getCARD32asInt();
        RawGLX_CONTEXT cid = new RawGLX_CONTEXT(xid);
        RawGLXIsDirectRequest request = new RawGLXIsDirectRequest(clientIndex, sequenceNumber, cid);
        return new GLXIsDirectRequestEnvelope(request);
    }

    public static void writeBody(RawGLXIsDirectRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.cid.xid);
    }


    /**
     * Mirrors encode bit for bit. The client index comes from clientCache.index, and requestCache
     * is not used.
     */
    public static GLXIsDirectRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int xid;
        // A flag of 1 means encode wrote 32 bits and 0 means it wrote 29. Reading a width other
        // than the one written would shift every later field in the compressed stream.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(32);
        } else {
            xid = buffer.decodeCARD32asInt(29);
        }
        RawGLX_CONTEXT cid = new RawGLX_CONTEXT(xid);
        RawGLXIsDirectRequest request = new RawGLXIsDirectRequest(clientCache.index, sequenceNumber, cid);

        return new GLXIsDirectRequestEnvelope(request);
    }

    /**
     * Worked case: id 0x00400005 has bits 31 to 29 clear, so it costs a 0 flag plus 29 bits, 30
     * bits in all. Id 0x20000001 has bit 29 set, so it costs a 1 flag plus 32 bits, 33 bits in
     * all.
     */
    public static void encode(RawGLXIsDirectRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // one flag bit, then the id as 32 bits if any of the top 3 bits is set, else as 29 bits
        if ((request.cid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.cid.xid, 32);
        } else {                                                    // 大多数时候都是这种情况
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.cid.xid, 29);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="ctor">
    /** 初始化一个新的 <code>GLXIsDirectRequestEnvelope</code> 类的新实例 */
    public GLXIsDirectRequestEnvelope(RawGLXIsDirectRequest request) {
        super(request);
    }
    // </editor-fold>

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Total size is 4 + 4 = 8 bytes, but writeBody emits only the 4-byte id.
     */
    @Override
    public int getSize() {
        /*
         * REQUEST: 
         *  header: 4 bytes
         *  cid: 4 bytes
         */
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 4 body bytes. This count, getSize and readBody must all change
        // together.
        final XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
