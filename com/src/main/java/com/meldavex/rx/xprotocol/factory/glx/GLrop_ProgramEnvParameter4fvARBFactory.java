/*
 * Converts the body of one GLX render command between wire form and a
 * RawGLrop_ProgramEnvParameter4fvARB object. readBody and writeBody work on the plain XByteBuffer,
 * while decode and encode work on the compressor's XDecodeBuffer and XEncodeBuffer. Each pair
 * handles the fields in one order: target, index, then four FLOAT32 values, so a body written by
 * one method of a pair reads back with the other. The class has no instance fields, so the shared
 * instance can serve every call.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramEnvParameter4fvARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramEnvParameter4fvARB.class)
public final class GLrop_ProgramEnvParameter4fvARBFactory
        implements IRenderCmdFactory<RawGLrop_ProgramEnvParameter4fvARB> {

    public static final GLrop_ProgramEnvParameter4fvARBFactory instance =
        new GLrop_ProgramEnvParameter4fvARBFactory();

    @Override
    public RawGLrop_ProgramEnvParameter4fvARB readBody(int length, XByteBuffer buffer) {

        int target;
        int index;
        float[] params;

        target = buffer.getCARD32asInt();
        index = buffer.getCARD32asInt();
        // The array is fixed at four floats, so the body read is 4 + 4 + 16 = 24 bytes; length
        // takes no part in the parsing and is only passed on to the command.
        params = new float[4];
        buffer.getLISTofFLOAT32(params);

        return new RawGLrop_ProgramEnvParameter4fvARB(
            GLXRenderOpcode.X_GLrop_ProgramEnvParameter4fvARB, length,
            target, index, params);
    }

    @Override
    public void writeBody(RawGLrop_ProgramEnvParameter4fvARB command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_ProgramEnvParameter4fvARB decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        int target;
        int index;
        float[] params;

        target = buffer.decodeCARD32asInt();
        index = buffer.decodeCARD32asInt();
        // decode asks for four values, while encode writes whatever command.params holds, so the
        // compressed round trip relies on that array having four entries.
        params = buffer.decodeLISTofFLOAT32(4);

        return new RawGLrop_ProgramEnvParameter4fvARB(
            GLXRenderOpcode.X_GLrop_ProgramEnvParameter4fvARB, length,
            target, index, params);
    }

    @Override
    public void encode(RawGLrop_ProgramEnvParameter4fvARB command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofFLOAT32(command.params);
    }

}
