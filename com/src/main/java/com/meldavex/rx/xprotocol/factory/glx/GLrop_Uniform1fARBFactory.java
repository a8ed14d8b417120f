/*
 * Converts Uniform1fARB between the plain and coded forms: a 32-bit location followed by one
 * FLOAT32 value. Each read path takes the two fields in that order and stores them with the fixed
 * opcode and the given length. Each write path emits the same two fields in the same order, with
 * no count and no length check.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1fARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform1fARB body: location then one FLOAT32 value.
 */
@GLXRenderFactory(RawGLrop_Uniform1fARB.class)
public final class GLrop_Uniform1fARBFactory implements IRenderCmdFactory<RawGLrop_Uniform1fARB> {
    /**
     * No state is held, so one instance is shared by all callers.
     */
    public static final GLrop_Uniform1fARBFactory instance = new GLrop_Uniform1fARBFactory();

    @Override
    public RawGLrop_Uniform1fARB readBody(int length, XByteBuffer buffer) {
        // location comes first, then the value; writeBody relies on this order.
        int location = buffer.getCARD32asInt();
        float v0 = buffer.getFLOAT32();
        return new RawGLrop_Uniform1fARB(GLXRenderOpcode.X_GLrop_Uniform1fARB, length, location, v0);
    }

    @Override
    public void writeBody(RawGLrop_Uniform1fARB command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.location);
        buffer.putFLOAT32(command.v0);
    }

    @Override
    public RawGLrop_Uniform1fARB decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Mirrors encode's order: location, then v0.
        int location = buffer.decodeCARD32asInt();
        float v0 = buffer.decodeFLOAT32();
        return new RawGLrop_Uniform1fARB(GLXRenderOpcode.X_GLrop_Uniform1fARB, length, location, v0);
    }

    @Override
    public void encode(RawGLrop_Uniform1fARB command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.location);
        buffer.encodeFLOAT32(command.v0);
    }
}
