/*
 * Turns a RawGLrop_ProgramLocalParameter4dvARB body into a command object and back, using two
 * independent field orders. The XByteBuffer pair puts target and index ahead of the doubles, while
 * the compressed pair puts the doubles ahead. Changing one pair's order never forces a change in
 * the other, but the two methods inside a pair must always change together. The command
 * constructor takes params before target and index, which differs from both wire orders.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramLocalParameter4dvARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The body is target and index followed by four FLOAT64 values (32 bytes), 40 bytes in all, as
 * in the float variant. decode and encode carry the doubles first.
 */
@GLXRenderFactory(RawGLrop_ProgramLocalParameter4dvARB.class)
public final class GLrop_ProgramLocalParameter4dvARBFactory
        implements IRenderCmdFactory<RawGLrop_ProgramLocalParameter4dvARB> {

    public static final GLrop_ProgramLocalParameter4dvARBFactory instance =
        new GLrop_ProgramLocalParameter4dvARBFactory();

    @Override
    public RawGLrop_ProgramLocalParameter4dvARB readBody(int length, XByteBuffer buffer) {

        double[] params;
        int target;
        int index;

        // The array is allocated before the integers are read, but this placement has no effect on
        // byte order, which follows the get calls below.
        params = new double[4];
        // Target and index are read before the doubles. readBody and writeBody must keep this
        // same order.
        target = buffer.getCARD32asInt();
        index = buffer.getCARD32asInt();
        buffer.getLISTofFLOAT64(params);

        return new RawGLrop_ProgramLocalParameter4dvARB(
            GLXRenderOpcode.X_GLrop_ProgramLocalParameter4dvARB, length,
            params, target, index);
    }

    @Override
    public void writeBody(RawGLrop_ProgramLocalParameter4dvARB command, XByteBuffer buffer) {
        // Target and index go first, as in readBody.
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT64(command.params);
    }

    @Override
    public RawGLrop_ProgramLocalParameter4dvARB decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        double[] params;
        int target;
        int index;

        // Doubles come first here because encode writes command.params before target and index;
        // swapping these lines alone would misread every compressed body.
        params = buffer.decodeLISTofFLOAT64(4);
        target = buffer.decodeCARD32asInt();
        index = buffer.decodeCARD32asInt();

        return new RawGLrop_ProgramLocalParameter4dvARB(
            GLXRenderOpcode.X_GLrop_ProgramLocalParameter4dvARB, length,
            params, target, index);
    }

    @Override
    public void encode(RawGLrop_ProgramLocalParameter4dvARB command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        // The order params, target, index matches decode above and differs from writeBody, so the
        // two compressed methods must be kept in step with each other.
        buffer.encodeLISTofFLOAT64(command.params);
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
    }

}
