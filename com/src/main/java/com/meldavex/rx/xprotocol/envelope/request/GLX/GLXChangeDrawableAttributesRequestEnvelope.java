/*
 * Carries one GLX ChangeDrawableAttributes request, a drawable id plus a counted list of attribute
 * pairs, between raw wire bytes (readBody/writeBody), the compressed bit stream (decode/encode)
 * and a replay copy built by the factory's translate. The static factory routes by GLX major and
 * minor opcode to the static helpers, and instance methods only forward the wrapped request to
 * them. Every path keeps the order drawable, count, pair data, so each reader must mirror its
 * writer.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import java.nio.BufferUnderflowException;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXChangeDrawableAttributesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXChangeDrawableAttributesRequestEnvelope extends XRequestEnvelope<RawGLXChangeDrawableAttributesRequest> {
    /**
     * Registered handler for this opcode: it marks the request as sequenced and not synchronous,
     * and its readBody passes length on for the bound check but drops the detail byte.
     */
    public static final IRequestFactory<RawGLXChangeDrawableAttributesRequest> factory = new IRequestFactory<RawGLXChangeDrawableAttributesRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_ChangeDrawableAttributes;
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
        public GLXChangeDrawableAttributesRequestEnvelope create(RawGLXChangeDrawableAttributesRequest request) {
            return new GLXChangeDrawableAttributesRequestEnvelope(request);
        }

        @Override
        public GLXChangeDrawableAttributesRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLXChangeDrawableAttributesRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLXChangeDrawableAttributesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXChangeDrawableAttributesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXChangeDrawableAttributesRequest translate(RawGLXChangeDrawableAttributesRequest request, ITranslator translator) {
            // Only the drawable XID is remapped for replay; the attribute list object is reused as
            // is, and client index and sequence number come from the translator.
            int id = translator.translateXID(request.glXDraw.id);
            RawGLX_DRAWABLE glXDraw = new RawGLX_DRAWABLE(id);
            return new RawGLXChangeDrawableAttributesRequest(translator.getClientIndex(), translator.getSequenceNumber(), glXDraw, request.attrs);
        }
    };

    /**
     * Total size in bytes: 12 covers the 4 bytes writeBody leaves out plus the drawable and count
     * words, and each data int adds 4. Data holds two ints per attribute, so 3 attributes give 6
     * ints and 12 + 24 = 36.
     */
    public static int getSize(RawGLXChangeDrawableAttributesRequest request) {
        int size = 12;
        size += 4 * request.attrs.data.length;
        return size;
    }

    public static GLXChangeDrawableAttributesRequestEnvelope create(int clientIndex, long sequenceNumber, RawGLX_DRAWABLE glXDraw, RawLISTofATTRIBUTE_PAIR attrs) {
        RawGLXChangeDrawableAttributesRequest request = new RawGLXChangeDrawableAttributesRequest(clientIndex, sequenceNumber, glXDraw, attrs);
        return new GLXChangeDrawableAttributesRequestEnvelope(request);
    }

    public static GLXChangeDrawableAttributesRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        RawGLX_DRAWABLE glXDraw;
        int id = buffer.getCARD32asInt();
        glXDraw = new RawGLX_DRAWABLE(id);
        RawLISTofATTRIBUTE_PAIR attrs;
        int numAttrs = buffer.getCARD32asInt();
        // Rejects a negative count or one whose 8-byte pairs exceed length*4 bytes, before the
        // array is allocated; long math keeps large values from wrapping. Example: length 5 allows
        // 20 bytes, and numAttrs 3 needs 24, so it throws.
        if (numAttrs < 0 || (long) numAttrs * 8L > (long) length * 4L) {
            throw new BufferUnderflowException();
        }
        // Two ints per pair, so the shift doubles the count, which the check above keeps
        // non-negative.
        int[] data = new int[numAttrs << 1];
        buffer.getLISTofCARD32asInt(data);
        attrs = new RawLISTofATTRIBUTE_PAIR(numAttrs, data);
        RawGLXChangeDrawableAttributesRequest request = new RawGLXChangeDrawableAttributesRequest(clientIndex, sequenceNumber, glXDraw, attrs);
        return new GLXChangeDrawableAttributesRequestEnvelope(request);
    }

    public static void writeBody(RawGLXChangeDrawableAttributesRequest request, XByteBuffer buffer) {
        // numAttrs is written from the request, not from data.length, so the two must agree for
        // getSize to match the bytes written.
        buffer.putCARD32asInt(request.glXDraw.id);
        buffer.putCARD32asInt(request.attrs.numAttrs);
        buffer.putLISTofCARD32asInt(request.attrs.data);
    }

    public static GLXChangeDrawableAttributesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // A one-bit flag sets the id's width: 1 means 32 bits follow, 0 means only 29 were sent;
        // this must stay in step with encode.
        int id = ((buffer.readLowOrderNBits(1)) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
        RawGLX_DRAWABLE glXDraw = new RawGLX_DRAWABLE(id);
        int numAttrs = buffer.decodeCARD32asInt();
        int[] data = buffer.decodeLISTofCARD32asInt(numAttrs << 1);
        RawLISTofATTRIBUTE_PAIR attrs = new RawLISTofATTRIBUTE_PAIR(numAttrs, data);
        RawGLXChangeDrawableAttributesRequest request = new RawGLXChangeDrawableAttributesRequest(clientCache.index, sequenceNumber, glXDraw, attrs);
        return new GLXChangeDrawableAttributesRequestEnvelope(request);
    }

    public static void encode(RawGLXChangeDrawableAttributesRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Ids with the top three bits clear go in 29 bits plus a flag. Example: 0x00400001 costs
        // flag 0 plus 29 bits, 30 in all; 0xE0000001 needs flag 1 plus 32 bits, 33.
        if((request.glXDraw.id & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.glXDraw.id, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.glXDraw.id, 29);
        }
        buffer.encodeCARD32asInt(request.attrs.numAttrs);
        buffer.encodeLISTofCARD32asInt(request.attrs.data);
    }

    public GLXChangeDrawableAttributesRequestEnvelope(RawGLXChangeDrawableAttributesRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the total size less the 4 bytes not written here, exactly drawable, count and
        // pair data.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
