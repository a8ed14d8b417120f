/*
 * Carries the GLX SwapBuffers request, which holds a context tag and a drawable id. readBody and
 * writeBody move these two CARD32 values to and from raw X bytes, and encode and decode move them
 * through the compressed stream using a one-bit flag that picks the width of the drawable id.
 * translate maps the drawable id through the replay translator and keeps the tag unchanged. The
 * size is fixed, so no length checks are involved.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSwapBuffersRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXSwapBuffersRequestEnvelope extends XRequestEnvelope<RawGLXSwapBuffersRequest> {
    /**
     * Factory for SwapBuffers. It declares a sequence number and asynchronous handling, and its
     * readBody ignores both the data byte and the given request length, since the body is always
     * two fields.
     */
    public final static IRequestFactory<RawGLXSwapBuffersRequest> factory = new IRequestFactory<RawGLXSwapBuffersRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_SwapBuffers;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public GLXSwapBuffersRequestEnvelope create(RawGLXSwapBuffersRequest request) {
            return new GLXSwapBuffersRequestEnvelope(request);
        }

        @Override
        public GLXSwapBuffersRequestEnvelope readBody(int clientIndex, long seq, byte data, int requestLengthInBytes, XByteBuffer buff) throws ErrorException {
            return GLXSwapBuffersRequestEnvelope.readBody(clientIndex, seq, buff);
        }

        @Override
        public GLXSwapBuffersRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState client, XDecodeBuffer buff) {
            return GLXSwapBuffersRequestEnvelope.decode(sequenceNumber, requestCache, client, buff);
        }

        @Override
        public RawGLXSwapBuffersRequest translate(RawGLXSwapBuffersRequest item, ITranslator translator) {
            // Only the drawable id goes through translateXID. The tag is copied unchanged, and the
            // client index and sequence number come from the translator.
            int id =  translator.translateXID(item.glXDraw.id);
            RawGLX_DRAWABLE glXDraw = new RawGLX_DRAWABLE(id);
            return new RawGLXSwapBuffersRequest(translator.getClientIndex(), translator.getSequenceNumber(), item.tag, glXDraw);
        }
    };
    public static GLXSwapBuffersRequestEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGLX_DRAWABLE glXDraw) {
        RawGLXSwapBuffersRequest request = new RawGLXSwapBuffersRequest(clientIndex, sequenceNumber, tag, glXDraw);
        return new GLXSwapBuffersRequestEnvelope(request);
    }

    /**
     * Reads exactly two CARD32 values, the tag and then the drawable id, whatever request length
     * the caller saw.
     */
    public static GLXSwapBuffersRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buff) throws ErrorException {
        int tag = buff.getCARD32asInt();
        int glXDraw = buff.getCARD32asInt();
        RawGLX_DRAWABLE glX_drawable = new RawGLX_DRAWABLE(glXDraw);
        RawGLXSwapBuffersRequest request = new RawGLXSwapBuffersRequest(clientIndex, sequenceNumber, tag, glX_drawable);
        return new GLXSwapBuffersRequestEnvelope(request);
    }

    public static void writeBody(RawGLXSwapBuffersRequest request, XByteBuffer buff) {
        buff.putCARD32asInt(request.tag);
        buff.putCARD32asInt(request.glXDraw.id);
    }

    public static GLXSwapBuffersRequestEnvelope decode(long sequenceNumber, final SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buff) {
        int tag = buff.decodeCARD32asInt();
        int glXDraw;
        // Reads the one-bit flag that encode writes before the id, then decodes the id at the
        // width the flag selects. The flag must be read before the id, or every later value in the
        // stream shifts.
        if (buff.readLowOrderNBits(1) == 1) {
            glXDraw = buff.decodeCARD32asInt(32);
        } else {
            glXDraw = buff.decodeCARD32asInt(29);
        }
        RawGLX_DRAWABLE glX_DRAWABLE = new RawGLX_DRAWABLE(glXDraw);
        RawGLXSwapBuffersRequest request = new RawGLXSwapBuffersRequest(client.index, sequenceNumber, tag, glX_DRAWABLE);
        return new GLXSwapBuffersRequestEnvelope(request);
    }

    public static void encode(RawGLXSwapBuffersRequest request, ForwarderClientState client, SequenceNumberQueueEntry entry, XEncodeBuffer buff) {
        buff.encodeCARD32asInt(request.tag);
        if ((request.glXDraw.id & 0xE0000000) != 0) { //a flag bit tells whether the id needs all 32 bits or fits in 29
            // For id 0x00400001 the top three bits are clear, so the id costs 1 + 29 = 30 bits.
            // For id 0x20000001 a top bit is set, so it costs 1 + 32 = 33 bits.
            buff.writeLowOrderNBits(1, 1);
            buff.encodeCARD32asInt(request.glXDraw.id, 32);
        } else {
            buff.writeLowOrderNBits(0, 1);
            buff.encodeCARD32asInt(request.glXDraw.id, 29);
        }
    }

    public GLXSwapBuffersRequestEnvelope(RawGLXSwapBuffersRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Fixed at 12 bytes: four bytes outside the body plus the 4-byte tag and the 4-byte
        // drawable id.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buff) {
        // Reserves the 8 bytes that writeBody fills, which is getSize's 12 minus the four bytes
        // not written here.
        XByteBuffer buffer = buff.need(8); // tag + glXDraw
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer buff) {
        encode(request, client, requestCache, buff);
    }
}
