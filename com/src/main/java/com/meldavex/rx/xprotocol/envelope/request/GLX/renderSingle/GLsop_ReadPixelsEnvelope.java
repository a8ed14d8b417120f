/*
 * Converts a GLX ReadPixels render-single request between three forms: its raw X wire body, its
 * compressed stream form and a RawGLsop_ReadPixels object. A static factory exposes these
 * conversions by opcode. readBody and decode fill a RawGLX_ReadPixelsHeader, then wrap it with the
 * tag in a request and finally in this envelope. The instance writeBody and encode pass the stored
 * request to the static writers. Each reader walks the same field order as its writer, so both
 * halves of a pair must change together.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ReadPixelsHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_ReadPixels;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_ReadPixelsEnvelope extends XRequestEnvelope<RawGLsop_ReadPixels>
{
    /**
     * Names the request by the GLX major opcode and the ReadPixels minor opcode. It reports a
     * sequence number and synchronous handling, and forwards body reading and decoding to the
     * static methods below.
     */
    public static final IRequestFactory<RawGLsop_ReadPixels> factory = new IRequestFactory<RawGLsop_ReadPixels>()
    {

        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_ReadPixels;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public GLsop_ReadPixelsEnvelope create(RawGLsop_ReadPixels request)
        {
            return new GLsop_ReadPixelsEnvelope(request);
        }

        @Override
        public GLsop_ReadPixelsEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException
        {
            return GLsop_ReadPixelsEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_ReadPixelsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_ReadPixelsEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_ReadPixels translate(RawGLsop_ReadPixels request, ITranslator translator)
        {
            // Replay keeps the recorded tag and header but takes the client index and sequence
            // number from the translator.
            RawGLsop_ReadPixels newEnvelope = new RawGLsop_ReadPixels(translator.getClientIndex(),
                    translator.getSequenceNumber(), request.tag, request.hdr);
            return newEnvelope;
        }

    };

    /**
     * Builds an envelope from fields the caller already has, with no buffer involved.
     */
    public static GLsop_ReadPixelsEnvelope create(int clientIndex, long sequenceNumber, int tag,
            RawGLX_ReadPixelsHeader hdr)
    {
        RawGLsop_ReadPixels request = new RawGLsop_ReadPixels(clientIndex, sequenceNumber, tag, hdr);
        return new GLsop_ReadPixelsEnvelope(request);
    }

    public static GLsop_ReadPixelsEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException
    {
        // Wire order is the tag, then the x, y, w, h rectangle as signed 32-bit values, then
        // format and type as unsigned 32-bit values held in ints, then the two flag bytes.
        int tag = buffer.getCARD32asInt();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int w = buffer.getINT32();
        int h = buffer.getINT32();
        int format = buffer.getCARD32asInt();
        int type = buffer.getCARD32asInt();
        byte rawSwapBytes = buffer.getCARD8asByte();
        byte rawLsbFirst = buffer.getCARD8asByte();
        // The two pad bytes complete the 32-byte body (4 tag + 16 rectangle + 8 format and type +
        // 2 flags + 2 pad), and skipping them leaves the buffer at the end of this request.
        buffer.skipPAD8(2);
        RawGLX_ReadPixelsHeader hdr = new RawGLX_ReadPixelsHeader(x, y, w, h, format, type, rawSwapBytes, rawLsbFirst);
        RawGLsop_ReadPixels request = new RawGLsop_ReadPixels(clientIndex, sequenceNumber, tag, hdr);
        return new GLsop_ReadPixelsEnvelope(request);
    }

    /**
     * Writes the fields in the order readBody reads them, pad included, so the 32 bytes reserved
     * by the instance writeBody are filled exactly.
     */
    public static void writeBody(RawGLsop_ReadPixels request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putINT32(request.hdr.x);
        buffer.putINT32(request.hdr.y);
        buffer.putINT32(request.hdr.w);
        buffer.putINT32(request.hdr.h);
        buffer.putCARD32asInt(request.hdr.format);
        buffer.putCARD32asInt(request.hdr.type);
        buffer.putCARD8asByte(request.hdr.rawSwapBytes);
        buffer.putCARD8asByte(request.hdr.rawLsbFirst);
        buffer.putPAD8(2);
    }

    /**
     * Reads what encode writes. It has no pad to skip, and the client index comes from the
     * forwarder client state rather than from a parameter.
     */
    public static GLsop_ReadPixelsEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int w = buffer.decodeINT32();
        int h = buffer.decodeINT32();
        int format = buffer.decodeCARD32asInt();
        int type = buffer.decodeCARD32asInt();
        // Both flags are decoded against XBoolean, so encode must name the same enum class for the
        // two sides to agree.
        byte rawSwapBytes = buffer.decodeENUMasByte(XBoolean.class);
        byte rawLsbFirst = buffer.decodeENUMasByte(XBoolean.class);
        RawGLX_ReadPixelsHeader hdr = new RawGLX_ReadPixelsHeader(x, y, w, h, format, type, rawSwapBytes, rawLsbFirst);
        RawGLsop_ReadPixels request = new RawGLsop_ReadPixels(clientCache.index, sequenceNumber, tag, hdr);
        return new GLsop_ReadPixelsEnvelope(request);
    }

    public static void encode(RawGLsop_ReadPixels request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.hdr.x);
        buffer.encodeINT32(request.hdr.y);
        buffer.encodeINT32(request.hdr.w);
        buffer.encodeINT32(request.hdr.h);
        buffer.encodeCARD32asInt(request.hdr.format);
        buffer.encodeCARD32asInt(request.hdr.type);
        buffer.encodeENUMasByte(request.hdr.rawSwapBytes, XBoolean.class);
        buffer.encodeENUMasByte(request.hdr.rawLsbFirst, XBoolean.class);
    }

    public GLsop_ReadPixelsEnvelope(RawGLsop_ReadPixels request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * 36 in all: four bytes on top of the 32-byte body that writeBody emits.
     */
    @Override
    public int getSize()
    {
        return 4+32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves exactly the 32 bytes the static writeBody fills. A layout change must update
        // this count and getSize together.
        XByteBuffer buffer = output.need(32);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
