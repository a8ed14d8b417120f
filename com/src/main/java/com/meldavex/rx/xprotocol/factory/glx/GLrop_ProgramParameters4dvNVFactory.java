/*
 * Converts a RawGLrop_ProgramParameters4dvNV render body to and from its object form: target and
 * index as CARD32, num as signed INT32, then a block of FLOAT64 values. Both the XByteBuffer path
 * (readBody, writeBody) and the compressor path (decode, encode) use that one order. On the read
 * side the block is always four doubles, giving a body of 4 + 4 + 4 + 32 = 44 bytes. writeBody and
 * encode emit whatever command.params holds.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramParameters4dvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramParameters4dvNV.class)
public final class GLrop_ProgramParameters4dvNVFactory
        implements IRenderCmdFactory<RawGLrop_ProgramParameters4dvNV> {

    public static final GLrop_ProgramParameters4dvNVFactory instance =
        new GLrop_ProgramParameters4dvNVFactory();

    @Override
    public RawGLrop_ProgramParameters4dvNV readBody(int length, XByteBuffer buffer) {

        int target;
        int index;
        int num;
        double[] params;

        target = buffer.getCARD32asInt();
        index = buffer.getCARD32asInt();
        // num is read as a signed 32-bit value and stored in the command as given.
        num = buffer.getINT32();
        params = new double[4];
        buffer.getLISTofFLOAT64(params);

        return new RawGLrop_ProgramParameters4dvNV(
            GLXRenderOpcode.X_GLrop_ProgramParameters4dvNV, length,
            target, index, num, params);
    }

    @Override
    public void writeBody(RawGLrop_ProgramParameters4dvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.index);
        buffer.putINT32(command.num);
        buffer.putLISTofFLOAT64(command.params);
    }

    @Override
    public RawGLrop_ProgramParameters4dvNV decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        int target;
        int index;
        int num;
        double[] params;

        target = buffer.decodeCARD32asInt();
        index = buffer.decodeCARD32asInt();
        num = buffer.decodeINT32();
        // Four doubles are decoded here too, the same count readBody allocates, so both read paths
        // yield an array of four.
        params = buffer.decodeLISTofFLOAT64(4);

        return new RawGLrop_ProgramParameters4dvNV(
            GLXRenderOpcode.X_GLrop_ProgramParameters4dvNV, length,
            target, index, num, params);
    }

    @Override
    public void encode(RawGLrop_ProgramParameters4dvNV command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeINT32(command.num);
        // params is encoded last, after the three integers, matching the decode order above.
        buffer.encodeLISTofFLOAT64(command.params);
    }

}
