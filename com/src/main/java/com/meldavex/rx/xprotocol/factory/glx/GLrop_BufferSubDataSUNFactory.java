/*
 * Converts the SUN-suffixed buffer sub-data command between its byte layout and the compressed
 * stream. Both forms carry target and size as signed 32-bit values and offset as unsigned 32-bit,
 * with no padding, then a payload. The payload length comes from length - 16 in both readers, not
 * from size.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferSubDataSUN;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BufferSubDataSUN.class)
public final class GLrop_BufferSubDataSUNFactory implements IRenderCmdFactory<RawGLrop_BufferSubDataSUN> {
    public static final GLrop_BufferSubDataSUNFactory instance = new GLrop_BufferSubDataSUNFactory();

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferSubDataSUN readBody(final int length, final XByteBuffer dataBuffer) {
        final int target = dataBuffer.getINT32();
        final int size = dataBuffer.getINT32();
        final int offset = dataBuffer.getCARD32asInt();
        // length counts 16 bytes ahead of the payload: the 12 field bytes above plus 4 more. For
        // length 20 the payload is 4 bytes; a length under 16 throws NegativeArraySizeException.
        final byte[] data = new byte[length - 16];
        dataBuffer.getLISTofINT8(data, true);
        return new RawGLrop_BufferSubDataSUN(GLXRenderOpcode.X_GLrop_BufferSubDataSUN, length, target, size, offset, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void writeBody(final RawGLrop_BufferSubDataSUN request, final XByteBuffer dataBuffer) {
        // Each field is written with the same type readBody reads it with, keeping the two methods
        // in step.
        dataBuffer.putINT32(request.target);
        dataBuffer.putINT32(request.size);
        dataBuffer.putCARD32asInt(request.offset);
        dataBuffer.putLISTofINT8(request.data, true);
    }

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferSubDataSUN decode(final int length, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XDecodeBuffer bitputter) {
        final int target = bitputter.decodeINT32();
        final int size = bitputter.decodeINT32();
        final int offset = bitputter.decodeCARD32asInt();
        // Same length - 16 rule as readBody.
        final byte[] data = bitputter.decodeLISTofINT8(length - 16);
        return new RawGLrop_BufferSubDataSUN(GLXRenderOpcode.X_GLrop_BufferSubDataSUN, length, target, size, offset, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void encode(final RawGLrop_BufferSubDataSUN request, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XEncodeBuffer bitputter) {
        // Types and order must match decode one for one.
        bitputter.encodeINT32(request.target);
        bitputter.encodeINT32(request.size);
        bitputter.encodeCARD32asInt(request.offset);
        bitputter.encodeLISTofINT8(request.data);
    }
}
