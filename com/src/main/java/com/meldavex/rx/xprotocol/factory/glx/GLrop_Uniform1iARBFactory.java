/*
 * Converts Uniform1iARB between the plain and coded forms: a 32-bit location followed by one INT32
 * value. Each read path takes the two fields in that order and stores them with the fixed opcode
 * and the given length. Each write path emits the same two fields in the same order, and there is
 * no count to check.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1iARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform1iARB body: location then one INT32 value.
 */
@GLXRenderFactory(RawGLrop_Uniform1iARB.class)
public final class GLrop_Uniform1iARBFactory implements IRenderCmdFactory<RawGLrop_Uniform1iARB> {
    /**
     * No fields are kept, so this instance is shared.
     */
    public static final GLrop_Uniform1iARBFactory instance = new GLrop_Uniform1iARBFactory();

    @Override
    public RawGLrop_Uniform1iARB readBody(int length, XByteBuffer buffer) {
        // location is read first and v0 second, matching the order writeBody writes.
        int location = buffer.getCARD32asInt();
        int v0 = buffer.getINT32();
        return new RawGLrop_Uniform1iARB(GLXRenderOpcode.X_GLrop_Uniform1iARB, length, location, v0);
    }

    @Override
    public void writeBody(RawGLrop_Uniform1iARB command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.location);
        buffer.putINT32(command.v0);
    }

    @Override
    public RawGLrop_Uniform1iARB decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // decode takes location then v0, mirroring encode.
        int location = buffer.decodeCARD32asInt();
        int v0 = buffer.decodeINT32();
        return new RawGLrop_Uniform1iARB(GLXRenderOpcode.X_GLrop_Uniform1iARB, length, location, v0);
    }

    @Override
    public void encode(RawGLrop_Uniform1iARB command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.location);
        buffer.encodeINT32(command.v0);
    }
}
