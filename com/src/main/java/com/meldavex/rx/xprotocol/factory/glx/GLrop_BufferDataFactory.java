/*
 * Converts a buffer-data upload render command between its byte layout and the compressed stream.
 * The byte form holds size, four pad bytes, target, usage, a one-byte nulldata flag and three pad
 * bytes, then the payload. The compressed form drops both pads and sends nulldata as an XBoolean
 * enum. In both readers the payload length comes from the command length, not from the size field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferData;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BufferData.class)
public final class GLrop_BufferDataFactory implements IRenderCmdFactory<RawGLrop_BufferData> {
    public static final GLrop_BufferDataFactory instance = new GLrop_BufferDataFactory();

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferData readBody(final int length, final XByteBuffer dataBuffer) {
        final int size = dataBuffer.getINT32();
        dataBuffer.skipPAD8(4);
        final int target = dataBuffer.getCARD32asInt();
        final int usage = dataBuffer.getCARD32asInt();
        final byte nulldata = dataBuffer.getCARD8asByte();
        dataBuffer.skipPAD8(3);
        // length counts 24 bytes ahead of the payload: the 20 bytes of fields and padding read
        // above plus 4 more not read here. For length 40 the payload is 16 bytes; a length under
        // 24 gives a negative array size and throws NegativeArraySizeException.
        final byte[] data = new byte[length-24];
        dataBuffer.getLISTofINT8(data, true);
        return new RawGLrop_BufferData(GLXRenderOpcode.X_GLrop_BufferData, length, size, target, usage, nulldata, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void writeBody(final RawGLrop_BufferData request, final XByteBuffer dataBuffer) {
        // The pads written here match the skips in readBody, so the two methods agree byte for
        // byte.
        dataBuffer.putINT32(request.size);
        dataBuffer.putPAD8(4);
        dataBuffer.putCARD32asInt(request.target);
        dataBuffer.putCARD32asInt(request.usage);
        dataBuffer.putCARD8asByte(request.nulldata);
        dataBuffer.putPAD8(3);
        dataBuffer.putLISTofINT8(request.data, true);
    }

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BufferData decode(final int length, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XDecodeBuffer bitputter) {
        final int size = bitputter.decodeINT32();
        final int target = bitputter.decodeCARD32asInt();
        final int usage = bitputter.decodeCARD32asInt();
        // nulldata travels as an XBoolean enum, so this call and encodeENUMasByte must name the
        // same class to agree on its code.
        final byte nulldata = bitputter.decodeENUMasByte(XBoolean.class);
        // Same length - 24 rule as readBody, so both paths yield equal payload sizes for equal
        // length.
        final byte[] data = bitputter.decodeLISTofINT8(length - 24);
        return new RawGLrop_BufferData(GLXRenderOpcode.X_GLrop_BufferData, length, size, target, usage, nulldata, data);
    }

    @SuppressWarnings("unused")
    @Override
    public void encode(final RawGLrop_BufferData request, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XEncodeBuffer bitputter) {
        // No pads in the compressed form; the order must match decode.
        bitputter.encodeINT32(request.size);
        bitputter.encodeCARD32asInt(request.target);
        bitputter.encodeCARD32asInt(request.usage);
        bitputter.encodeENUMasByte(request.nulldata, XBoolean.class);
        bitputter.encodeLISTofINT8(request.data);
    }
}
