/*
 * Wraps a GLX MakeContextCurrent request whose body holds four 32-bit fields, in this order: a
 * context tag, a draw drawable, a read drawable and a context id. Like the other envelopes here,
 * it converts the request between the raw wire body, a compressed bit stream and a playback copy.
 * The static factory binds it to the GLX major opcode and the MakeContextCurrent minor opcode and
 * forwards to static helpers that the instance methods also call. In the compressed form the tag
 * is written with the plain CARD32 coder, and each of the three ids carries a width flag. Every
 * reader must walk the four fields in the same order its writer emits them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXMakeContextCurrentRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * (CARD32 tag, CARD32 draw, CARD32 readDraw, CARD32 context)
 */
public final class GLXMakeContextCurrentRequestEnvelope extends XRequestEnvelope<RawGLXMakeContextCurrentRequest> {

    /**
     * Factory for this opcode pair; it reports the request as sequenced and synchronous, which
     * matches the instance's isSynchronous.
     */
    public static final IRequestFactory<RawGLXMakeContextCurrentRequest> factory = new IRequestFactory<RawGLXMakeContextCurrentRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_MakeContextCurrent;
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
        public GLXMakeContextCurrentRequestEnvelope create(RawGLXMakeContextCurrentRequest request) {
            return new GLXMakeContextCurrentRequestEnvelope(request);
        }

        @Override
        public GLXMakeContextCurrentRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException {
            return GLXMakeContextCurrentRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLXMakeContextCurrentRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXMakeContextCurrentRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXMakeContextCurrentRequest translate(RawGLXMakeContextCurrentRequest request, ITranslator translator) {
            final int drawId = translator.translateXID(request.draw.id);
            final RawGLX_DRAWABLE draw = new RawGLX_DRAWABLE(drawId);

            final int readDrawId = translator.translateXID(request.readDraw.id);
            final RawGLX_DRAWABLE readDraw = new RawGLX_DRAWABLE(readDrawId);

            final int xid = translator.translateXID(request.context.xid);
            final RawGLX_CONTEXT context = new RawGLX_CONTEXT(xid);
            return new RawGLXMakeContextCurrentRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    draw,
                    readDraw,
                    context
            );
        }
    };


    /**
     * Builds the request from values already in hand; the argument order follows the wire order
     * tag, draw, readDraw, context.
     */
    public static GLXMakeContextCurrentRequestEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGLX_DRAWABLE draw, RawGLX_DRAWABLE readDraw, RawGLX_CONTEXT context) {
        RawGLXMakeContextCurrentRequest request = new RawGLXMakeContextCurrentRequest(clientIndex, sequenceNumber, tag, draw, readDraw, context);
        return new GLXMakeContextCurrentRequestEnvelope(request);
    }

    public static GLXMakeContextCurrentRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // Fields are read in wire order: tag, draw, readDraw, context. Swapping any two reads
        // would silently mix up draw and read drawables without raising an error.
        int tag = buffer.getCARD32asInt();
        int drawId = buffer.getCARD32asInt();
        RawGLX_DRAWABLE draw = new RawGLX_DRAWABLE(drawId);
        int readDrawId = buffer.getCARD32asInt();
        RawGLX_DRAWABLE readDraw = new RawGLX_DRAWABLE(readDrawId);
        int xid = buffer.getCARD32asInt();
        RawGLX_CONTEXT context = new RawGLX_CONTEXT(xid);
        RawGLXMakeContextCurrentRequest request = new RawGLXMakeContextCurrentRequest(clientIndex, sequenceNumber, tag, draw, readDraw, context);
        return new GLXMakeContextCurrentRequestEnvelope(request);
    }

    public static void writeBody(RawGLXMakeContextCurrentRequest request, XByteBuffer buffer) {
        // Emits the 16 body bytes in the same order readBody consumes them.
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.draw.id);
        buffer.putCARD32asInt(request.readDraw.id);
        buffer.putCARD32asInt(request.context.xid);
    }

    public static GLXMakeContextCurrentRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // The tag uses the unsized CARD32 decoder, matching the unflagged encodeCARD32asInt call
        // in encode.
        int tag = buffer.decodeCARD32asInt();

        int drawId;
        // Each id is preceded by its own flag bit: 1 selects a 32-bit field and 0 a 29-bit field.
        // The three flag-and-value pairs are read in the order draw, readDraw, context, exactly as
        // encode writes them.
        if (buffer.readLowOrderNBits(1) == 1) {
            drawId = buffer.decodeCARD32asInt(32);
        } else {
            drawId = buffer.decodeCARD32asInt(29);
        }
        RawGLX_DRAWABLE draw = new RawGLX_DRAWABLE(drawId);

        int readDrawId;
        if (buffer.readLowOrderNBits(1) == 1) {
            readDrawId = buffer.decodeCARD32asInt(32);
        } else {
            readDrawId = buffer.decodeCARD32asInt(29);
        }
        RawGLX_DRAWABLE readDraw = new RawGLX_DRAWABLE(readDrawId);

        int xid;
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(32);
        } else {
            xid = buffer.decodeCARD32asInt(29);
        }
        RawGLX_CONTEXT context = new RawGLX_CONTEXT(xid);

        // The client index comes from clientCache.index, not a parameter, and requestCache is not
        // consulted in this decode.
        RawGLXMakeContextCurrentRequest request = new RawGLXMakeContextCurrentRequest(clientCache.index, sequenceNumber, tag, draw, readDraw, context);

        return new GLXMakeContextCurrentRequestEnvelope(request);
    }

    /**
     * Worked case: draw 0x00400010, readDraw 0x00400010 and context 0xA0000001 cost tag bits, then
     * 1 + 29, 1 + 29 and 1 + 32 bits. The context takes 32 bits because 0xA0000001 has bit 31 set
     * inside the 0xE0000000 mask.
     */
    public static void encode(RawGLXMakeContextCurrentRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);

        // each id: one flag bit, then 32 bits if any of the top 3 bits is set, else 29 bits
        if ((request.draw.id & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.draw.id, 32);
        } else {                                    // 大多数时候都是这种情况
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.draw.id, 29);
        }

        // Same choice for the read drawable. Its flag depends only on its own id, so draw and
        // readDraw may use different widths even when they name related drawables.
        if ((request.readDraw.id & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.readDraw.id, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.readDraw.id, 29);
        }

        // Same choice for the context id. This flag-and-value pair must stay last, to match the
        // final read in decode.
        if ((request.context.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.context.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.context.xid, 29);
        }
    }


    // <editor-fold defaultstate="collapsed" desc="ctor">
    /** 初始化一个新的 <code>GLXMakeContextCurrentRequestEnvelope</code> 类的新实例 */
    public GLXMakeContextCurrentRequestEnvelope(RawGLXMakeContextCurrentRequest request) {
        super(request);
    }
    // </editor-fold>

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Header plus four 4-byte fields: 4 + 16 = 20 bytes.
     */
    @Override
    public int getSize() {
        /*
         * REQUEST: 
         * header: 4 bytes
         * itag: 4 bytes
         * idrawable: 4 bytes
         * ireadable: 4 bytes
         * icontext: 4 bytes          // total 4*4 bytes payload
         */
        return 20;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 16 body bytes, matching the four putCARD32asInt calls in the static
        // writeBody; the header's 4 bytes are not written here.
        final XByteBuffer buffer = output.need(16);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
