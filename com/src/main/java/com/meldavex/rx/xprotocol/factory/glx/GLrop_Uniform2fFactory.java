/*
 * Converts Uniform2f between the plain and coded forms: a 32-bit location followed by two FLOAT32
 * values, v0 then v1. Each read path takes the three fields in that order and stores them with the
 * fixed opcode and the given length. Each write path emits them in the same order. The length is
 * not checked against the fixed body size.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform2f body: location then two FLOAT32 values.
 */
@GLXRenderFactory(RawGLrop_Uniform2f.class)
public final class GLrop_Uniform2fFactory implements IRenderCmdFactory<RawGLrop_Uniform2f> {
    /**
     * The factory holds no state, so one instance is shared.
     */
    public static final GLrop_Uniform2fFactory instance = new GLrop_Uniform2fFactory();

    @Override
    public RawGLrop_Uniform2f readBody(int length, XByteBuffer buffer) {
        // The read order fixes the field mapping: location, then v0, then v1.
        int location = buffer.getCARD32asInt();
        float v0 = buffer.getFLOAT32();
        float v1 = buffer.getFLOAT32();
        return new RawGLrop_Uniform2f(GLXRenderOpcode.X_GLrop_Uniform2f, length, location, v0, v1);
    }

    @Override
    public void writeBody(RawGLrop_Uniform2f command, XByteBuffer buffer) {
        // Writes in the same order readBody reads, so swapping v0 and v1 here would swap them on
        // the receiving side.
        buffer.putCARD32asInt(command.location);
        buffer.putFLOAT32(command.v0);
        buffer.putFLOAT32(command.v1);
    }

    @Override
    public RawGLrop_Uniform2f decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // decode mirrors encode field for field.
        int location = buffer.decodeCARD32asInt();
        float v0 = buffer.decodeFLOAT32();
        float v1 = buffer.decodeFLOAT32();
        return new RawGLrop_Uniform2f(GLXRenderOpcode.X_GLrop_Uniform2f, length, location, v0, v1);
    }

    @Override
    public void encode(RawGLrop_Uniform2f command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.location);
        buffer.encodeFLOAT32(command.v0);
        buffer.encodeFLOAT32(command.v1);
    }
}
