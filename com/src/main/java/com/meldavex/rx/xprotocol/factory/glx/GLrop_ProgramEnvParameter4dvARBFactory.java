/*
 * Converts the GLX render command ProgramEnvParameter4dvARB between its raw request object and two
 * other forms. readBody and writeBody handle the plain X protocol bytes. decode and encode handle
 * the compressed stream. Each pair must use the same field order in both directions, because the
 * reader takes values back in the order the writer put them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramEnvParameter4dvARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * ProgramEnvParameter4dvARB body: target and index come before the four FLOAT64 params, as in the float variant; decode and encode carry the params first.
 */
@GLXRenderFactory(RawGLrop_ProgramEnvParameter4dvARB.class)
public final class GLrop_ProgramEnvParameter4dvARBFactory implements IRenderCmdFactory<RawGLrop_ProgramEnvParameter4dvARB> {
    /**
     * Shared instance; the factory has no fields, so this one object can serve every command.
     */
    public static final GLrop_ProgramEnvParameter4dvARBFactory instance = new GLrop_ProgramEnvParameter4dvARBFactory();

    @Override
    public RawGLrop_ProgramEnvParameter4dvARB readBody(int length, XByteBuffer buffer) {
        // Four slots, one for each FLOAT64 component, filled only after target and index have been
        // read.
        double[] params = new double[4];
        int target = buffer.getCARD32asInt();
        int index = buffer.getCARD32asInt();
        buffer.getLISTofFLOAT64(params);
        return new RawGLrop_ProgramEnvParameter4dvARB(GLXRenderOpcode.X_GLrop_ProgramEnvParameter4dvARB, length, params, target, index);
    }

    @Override
    public void writeBody(RawGLrop_ProgramEnvParameter4dvARB command, XByteBuffer buffer) {
        // Mirrors the order in readBody, so bytes written here read back into the same fields.
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT64(command.params);
    }

    @Override
    public RawGLrop_ProgramEnvParameter4dvARB decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Must match the order in encode exactly; reading target first would put parameter bytes
        // into target and index. The length argument passes through unchanged, as it does in
        // readBody.
        double[] params = buffer.decodeLISTofFLOAT64(4);
        int target = buffer.decodeCARD32asInt();
        int index = buffer.decodeCARD32asInt();
        return new RawGLrop_ProgramEnvParameter4dvARB(GLXRenderOpcode.X_GLrop_ProgramEnvParameter4dvARB, length, params, target, index);
    }

    @Override
    public void encode(RawGLrop_ProgramEnvParameter4dvARB command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofFLOAT64(command.params);
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
    }
}
