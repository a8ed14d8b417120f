/*
 * Reads and writes the fixed body of a Uniform2i render command, a location followed by two INT32
 * values, both as plain bytes through XByteBuffer and through the compressed XDecodeBuffer and
 * XEncodeBuffer pair. Each reader takes the fields in the same order its writer emits them. The
 * body has no count, so length is only passed through to the command.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2i;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform2i body: location then two INT32 values.
 */
@GLXRenderFactory(RawGLrop_Uniform2i.class)
public final class GLrop_Uniform2iFactory implements IRenderCmdFactory<RawGLrop_Uniform2i> {
    public static final GLrop_Uniform2iFactory instance = new GLrop_Uniform2iFactory();

    @Override
    public RawGLrop_Uniform2i readBody(int length, XByteBuffer buffer) {
        // The location travels as CARD32 while the two values travel as INT32; writeBody and
        // encode use the same kinds in the same order, which keeps both directions symmetric.
        int location = buffer.getCARD32asInt();
        int v0 = buffer.getINT32();
        int v1 = buffer.getINT32();
        return new RawGLrop_Uniform2i(GLXRenderOpcode.X_GLrop_Uniform2i, length, location, v0, v1);
    }

    @Override
    public void writeBody(RawGLrop_Uniform2i command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.location);
        buffer.putINT32(command.v0);
        buffer.putINT32(command.v1);
    }

    @Override
    public RawGLrop_Uniform2i decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int location = buffer.decodeCARD32asInt();
        int v0 = buffer.decodeINT32();
        int v1 = buffer.decodeINT32();
        return new RawGLrop_Uniform2i(GLXRenderOpcode.X_GLrop_Uniform2i, length, location, v0, v1);
    }

    @Override
    public void encode(RawGLrop_Uniform2i command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.location);
        buffer.encodeINT32(command.v0);
        buffer.encodeINT32(command.v1);
    }
}
