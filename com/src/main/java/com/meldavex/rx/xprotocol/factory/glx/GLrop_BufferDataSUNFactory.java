/*
 * Converts the SUN-suffixed buffer-data command between its byte layout and the compressed stream.
 * Both forms carry target, size and offset as three 32-bit fields with no padding, followed by a
 * payload. The payload length comes from the command length rather than from size, and the same
 * rule is used in readBody and decode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferDataSUN;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BufferDataSUN.class)
public final class GLrop_BufferDataSUNFactory implements IRenderCmdFactory<RawGLrop_BufferDataSUN> {
    public static final GLrop_BufferDataSUNFactory instance = new GLrop_BufferDataSUNFactory();

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferDataSUN readBody(final int length, final XByteBuffer dataBuffer) {
        final int target = dataBuffer.getCARD32asInt();
        final int size = dataBuffer.getINT32();
        final int offset = dataBuffer.getINT32();
        // length counts 16 bytes ahead of the payload: the 12 field bytes read above plus 4 more
        // not read here. For length 28 the payload is 12 bytes; a length under 16 throws
        // NegativeArraySizeException.
        final byte[] data = new byte[length-16];
        dataBuffer.getLISTofINT8(data, true);
        return new RawGLrop_BufferDataSUN(GLXRenderOpcode.X_GLrop_BufferDataSUN, length, target, size, offset, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void writeBody(final RawGLrop_BufferDataSUN request, final XByteBuffer dataBuffer) {
        // The order target, size, offset must match readBody, because nothing in the bytes marks
        // which field is which.
        dataBuffer.putCARD32asInt(request.target);
        dataBuffer.putINT32(request.size);
        dataBuffer.putINT32(request.offset);
        dataBuffer.putLISTofINT8(request.data, true);
    }

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferDataSUN decode(final int length, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XDecodeBuffer bitputter) {
        final int target = bitputter.decodeCARD32asInt();
        final int size = bitputter.decodeINT32();
        final int offset = bitputter.decodeINT32();
        // Uses the same length - 16 rule as readBody.
        final byte[] data = bitputter.decodeLISTofINT8(length - 16);
        return new RawGLrop_BufferDataSUN(GLXRenderOpcode.X_GLrop_BufferDataSUN, length, target, size, offset, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void encode(final RawGLrop_BufferDataSUN request, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XEncodeBuffer bitputter) {
        // Must write fields in the order decode reads them.
        bitputter.encodeCARD32asInt(request.target);
        bitputter.encodeINT32(request.size);
        bitputter.encodeINT32(request.offset);
        bitputter.encodeLISTofINT8(request.data);
    }
}
