/*
 * Converts a buffer sub-data render command between its byte layout and the compressed stream. The
 * byte form puts four pad bytes after offset and after size, and the compressed form leaves both
 * out. Unlike the other buffer commands, the payload here is sized by the size field. checkedSize
 * first tests that field against the command length, in both readBody and decode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferSubData;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BufferSubData.class)
public final class GLrop_BufferSubDataFactory implements IRenderCmdFactory<RawGLrop_BufferSubData> {
    public static final GLrop_BufferSubDataFactory instance = new GLrop_BufferSubDataFactory();

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferSubData readBody(final int length, final XByteBuffer dataBuffer) {
        final int offset = dataBuffer.getINT32();
        dataBuffer.skipPAD8(4);
        final int size = dataBuffer.getINT32();
        dataBuffer.skipPAD8(4);
        final int target = dataBuffer.getCARD32asInt();
        // The payload takes exactly size bytes, once checkedSize has confirmed they fit inside
        // length.
        final byte[] data = new byte[checkedSize(size, length)];
        dataBuffer.getLISTofINT8(data, true);
        return new RawGLrop_BufferSubData(GLXRenderOpcode.X_GLrop_BufferSubData, length, offset, size, target, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void writeBody(final RawGLrop_BufferSubData request, final XByteBuffer dataBuffer) {
        // request.data is written as held, and the pads match the skips in readBody.
        dataBuffer.putINT32(request.offset);
        dataBuffer.putPAD8(4);
        dataBuffer.putINT32(request.size);
        dataBuffer.putPAD8(4);
        dataBuffer.putCARD32asInt(request.target);
        dataBuffer.putLISTofINT8(request.data, true);
    }

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferSubData decode(final int length, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XDecodeBuffer bitputter) {
        final int offset = bitputter.decodeINT32();
        final int size = bitputter.decodeINT32();
        final int target = bitputter.decodeCARD32asInt();
        // Applies the same check as readBody, so a bad size is rejected the same way on both
        // paths.
        final byte[] data = bitputter.decodeLISTofINT8(checkedSize(size, length));
        return new RawGLrop_BufferSubData(GLXRenderOpcode.X_GLrop_BufferSubData, length, offset, size, target, data);
    }

    /**
     * Accepts size only from 0 up to length - 24, the room left after the 24 bytes that length
     * counts ahead of the payload. With length 40, sizes 0 to 16 pass and 17 throws
     * IllegalArgumentException. Without this check, a negative size would fail with
     * NegativeArraySizeException, and a larger one would read past this command. The message
     * reports both numbers.
     */
    private static int checkedSize(final int size, final int length) {
        if (size < 0 || size > length - 24) {
            throw new IllegalArgumentException("BufferSubData size " + size + " does not fit request length " + length);
        }
        return size;
    }

    @SuppressWarnings("unused")
    @Override
    public void encode(final RawGLrop_BufferSubData request, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XEncodeBuffer bitputter) {
        // No pads in the compressed form; the order must match decode.
        bitputter.encodeINT32(request.offset);
        bitputter.encodeINT32(request.size);
        bitputter.encodeCARD32asInt(request.target);
        bitputter.encodeLISTofINT8(request.data);
    }
}
