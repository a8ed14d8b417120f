/*
 * Maps the body of a RawGLrop_ProgramLocalParameter4fvARB render command to and from its object
 * form. readBody and writeBody act on the raw XByteBuffer, and decode and encode act on the
 * compressor buffers. All four handle target, index and then four FLOAT32 values in that order, so
 * one layout serves both paths. Unlike the double variant, the compressed path also keeps the
 * integers first. The opcode is fixed, and length passes unchanged into the command.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramLocalParameter4fvARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramLocalParameter4fvARB.class)
public final class GLrop_ProgramLocalParameter4fvARBFactory
        implements IRenderCmdFactory<RawGLrop_ProgramLocalParameter4fvARB> {

    public static final GLrop_ProgramLocalParameter4fvARBFactory instance =
        new GLrop_ProgramLocalParameter4fvARBFactory();

    @Override
    public RawGLrop_ProgramLocalParameter4fvARB readBody(int length, XByteBuffer buffer) {

        int target;
        int index;
        float[] params;

        target = buffer.getCARD32asInt();
        index = buffer.getCARD32asInt();
        // Four floats are taken, so the body read is 4 + 4 + 16 = 24 bytes.
        params = new float[4];
        buffer.getLISTofFLOAT32(params);

        return new RawGLrop_ProgramLocalParameter4fvARB(
            GLXRenderOpcode.X_GLrop_ProgramLocalParameter4fvARB, length,
            target, index, params);
    }

    @Override
    public void writeBody(RawGLrop_ProgramLocalParameter4fvARB command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_ProgramLocalParameter4fvARB decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        int target;
        int index;
        float[] params;

        target = buffer.decodeCARD32asInt();
        index = buffer.decodeCARD32asInt();
        // The count of four matches what writeBody and encode assume for command.params, and
        // decode and encode must keep this field order for the compressed body to round-trip.
        params = buffer.decodeLISTofFLOAT32(4);

        return new RawGLrop_ProgramLocalParameter4fvARB(
            GLXRenderOpcode.X_GLrop_ProgramLocalParameter4fvARB, length,
            target, index, params);
    }

    @Override
    public void encode(RawGLrop_ProgramLocalParameter4fvARB command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofFLOAT32(command.params);
    }

}
