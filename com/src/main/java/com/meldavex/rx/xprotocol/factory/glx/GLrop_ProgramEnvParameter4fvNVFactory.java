/*
 * Reads, writes, decodes and encodes the same body layout as the ARB env-parameter factory: target
 * and index as CARD32, then four FLOAT32 values, 24 bytes in all. Every command it builds is a
 * RawGLrop_ProgramEnvParameter4fvARB tagged with the X_GLrop_ProgramEnvParameter4fvARB opcode, and
 * its annotation names that same raw class. readBody and writeBody work on XByteBuffer, and decode
 * and encode work on the compressor buffers. Each pair keeps one field order, so output from one
 * side parses on the other.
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
public final class GLrop_ProgramEnvParameter4fvNVFactory
        implements IRenderCmdFactory<RawGLrop_ProgramEnvParameter4fvARB> {

    public static final GLrop_ProgramEnvParameter4fvNVFactory instance =
        new GLrop_ProgramEnvParameter4fvNVFactory();

    @Override
    public RawGLrop_ProgramEnvParameter4fvARB readBody(int length, XByteBuffer buffer) {

        int target;
        int index;
        float[] params;

        target = buffer.getCARD32asInt();
        index = buffer.getCARD32asInt();
        // The array is allocated here with four slots and handed to getLISTofFLOAT32 to fill; the
        // length argument does not enter into it.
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
        params = buffer.decodeLISTofFLOAT32(4);

        return new RawGLrop_ProgramEnvParameter4fvARB(
            GLXRenderOpcode.X_GLrop_ProgramEnvParameter4fvARB, length,
            target, index, params);
    }

    @Override
    public void encode(RawGLrop_ProgramEnvParameter4fvARB command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        // encode must emit target, index and params in the order decode reads them, or the decoder
        // would take float bits as the index.
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofFLOAT32(command.params);
    }

}
