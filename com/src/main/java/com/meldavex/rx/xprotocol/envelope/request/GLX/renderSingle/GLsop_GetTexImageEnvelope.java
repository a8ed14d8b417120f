/*
 * Converts one GLX request carrying tag, target, level, format, type and a one-byte swapBytes flag
 * between raw X wire bytes, the compressed XEncodeBuffer/XDecodeBuffer stream, and the
 * RawGLsop_GetTexImage held by the envelope. The static factory ties the GLX major opcode and this
 * minor opcode to the static readBody and decode. The instance writeBody and encode forward the
 * held request to the static writers. On the wire, swapBytes is followed by three padding bytes.
 * The compressed stream carries no padding and treats swapBytes as an XBoolean enum value, so the
 * two paths differ in layout while keeping the same field order.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexImage;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexImageEnvelope
    extends XRequestEnvelope<RawGLsop_GetTexImage>
{
    /**
     * Factory for this request type. Its synchronous answer and the instance override are both
     * true and should stay in step.
     */
    public static final IRequestFactory<RawGLsop_GetTexImage> factory = new IRequestFactory<RawGLsop_GetTexImage>() {
        public OpCode   getMajorOpCode() { return OpCode.GLX; }
        public Enum     getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexImage; }
        public boolean  hasSequenceNumber() { return true; }
        public boolean  isSynchronous() { return true; }
        public GLsop_GetTexImageEnvelope  create(RawGLsop_GetTexImage request) { return new GLsop_GetTexImageEnvelope(request); }
        // Detail and length are not used, since the body always has the same 24-byte layout.
        public GLsop_GetTexImageEnvelope  readBody(int clientIndex, long sequenceNumber, byte detail,
                                            int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetTexImageEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
        public GLsop_GetTexImageEnvelope  decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                            ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetTexImageEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        // Replay copy keeping all six body fields, including swapBytes, with the client index and
        // sequence number replaced by the translator's.
        public RawGLsop_GetTexImage    translate(RawGLsop_GetTexImage request, ITranslator translator) {
            return new RawGLsop_GetTexImage(translator.getClientIndex(), translator.getSequenceNumber(),
                                            request.tag, request.target, request.level, request.format,
                                            request.type, request.swapBytes);
        }
    };

    public static GLsop_GetTexImageEnvelope create(int clientIndex, long sequenceNumber,
                                    int tag, int target, int level, int format,
                                    int type, byte swapBytes)
    {
        RawGLsop_GetTexImage    request = new RawGLsop_GetTexImage(clientIndex, sequenceNumber,
                                            tag, target, level, format, type, swapBytes);
        return new GLsop_GetTexImageEnvelope(request);
    }

    /**
     * Reads 24 bytes: five 4-byte fields, the swapBytes byte, then 3 padding bytes that are
     * skipped. The order must match the static writeBody.
     */
    public static GLsop_GetTexImageEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
                                    throws ErrorException
    {
        int     tag = buffer.getCARD32asInt();
        int     target = buffer.getCARD32asInt();
        int     level = buffer.getCARD32asInt();
        // Format alone is read as a signed INT32, and writeBody and encode treat it the same way.
        int     format = buffer.getINT32();
        int     type = buffer.getCARD32asInt();
        byte    swapBytes = buffer.getCARD8asByte();
        // three padding bytes follow swapBytes
        buffer.skipPAD8(3);

        RawGLsop_GetTexImage    request = new RawGLsop_GetTexImage(clientIndex, sequenceNumber,
                                            tag, target, level, format, type, swapBytes);
        return new GLsop_GetTexImageEnvelope(request);
    }

    /**
     * Writes 5 × 4 + 1 + 3 = 24 bytes. The 3 padding bytes bring the body to a multiple of 4 and
     * match the skip in readBody.
     */
    public static void writeBody(RawGLsop_GetTexImage request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putCARD32asInt(request.level);
        buffer.putINT32(request.format);
        buffer.putCARD32asInt(request.type);
        buffer.putCARD8asByte(request.swapBytes);
        buffer.putPAD8(3);
    }

    /**
     * Decodes the same six fields in encode's order with no padding step, and takes the client
     * index from clientCache.
     */
    public static GLsop_GetTexImageEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                    ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int     tag = buffer.decodeCARD32asInt();
        int     target = buffer.decodeCARD32asInt();
        int     level = buffer.decodeCARD32asInt();
        int     format = buffer.decodeINT32();
        int     type = buffer.decodeCARD32asInt();
        // swapBytes is decoded against XBoolean rather than as a raw byte, matching encode.
        byte    swapBytes = buffer.decodeENUMasByte(XBoolean.class);

        RawGLsop_GetTexImage    request = new RawGLsop_GetTexImage(clientCache.index, sequenceNumber,
                                            tag, target, level, format, type, swapBytes);
        return new GLsop_GetTexImageEnvelope(request);
    }

    /**
     * Mirrors decode field for field. No padding is sent, and swapBytes is encoded against
     * XBoolean.
     */
    public static void encode(RawGLsop_GetTexImage request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeCARD32asInt(request.level);
        buffer.encodeINT32(request.format);
        buffer.encodeCARD32asInt(request.type);
        buffer.encodeENUMasByte(request.swapBytes, XBoolean.class);
    }

    public GLsop_GetTexImageEnvelope(RawGLsop_GetTexImage request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * 24 body bytes plus 4 bytes outside the body, 28 in all.
     */
    @Override
    public int getSize()
    {
        return 28;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves the 24 bytes that the static writeBody fills: 20 for the five ints, 1 for
        // swapBytes and 3 for padding.
        XByteBuffer buffer = output.need(24);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
