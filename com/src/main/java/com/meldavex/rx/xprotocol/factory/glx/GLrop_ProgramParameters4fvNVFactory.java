/*
 * Converts the body of one GLX render command between raw X wire bytes and the compressed stream,
 * in both directions, for a command carrying a target, an index, a count and four floats. readBody
 * and writeBody handle the plain wire form through XByteBuffer, while decode and encode handle the
 * compressed form through the jdxpc buffers. Each pair must visit the fields in the same order
 * (target, index, num, params), or the other side misreads every later field. The length argument
 * comes from the caller and is stored in the command unchanged; it is never read from the buffer
 * here.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramParameters4fvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramParameters4fvNV.class)
public final class GLrop_ProgramParameters4fvNVFactory implements IRenderCmdFactory<RawGLrop_ProgramParameters4fvNV> {

    /**
     * Holds no state, so this one instance can serve every command of this type.
     */
    public static final GLrop_ProgramParameters4fvNVFactory instance = new GLrop_ProgramParameters4fvNVFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProgramParameters4fvNV readBody(int length, XByteBuffer buffer) {
        final int target = buffer.getCARD32asInt();
        final int index = buffer.getCARD32asInt();
        final int num = buffer.getINT32();
        // Exactly four floats are read whatever num holds, so the body is 12 bytes of integers
        // plus 16 bytes of floats, 28 in all.
        final float[] params = new float[4];
        buffer.getLISTofFLOAT32(params);
        return new RawGLrop_ProgramParameters4fvNV(GLXRenderOpcode.X_GLsop_ProgramParameters4fvNV, length, target, index, num, params);
    }

    @Override
    public void writeBody(RawGLrop_ProgramParameters4fvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.index);
        buffer.putINT32(command.num);
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProgramParameters4fvNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int target = buffer.decodeCARD32asInt();
        final int index = buffer.decodeCARD32asInt();
        final int num = buffer.decodeINT32();
        // The count of four is given explicitly here and must match the four values that encode
        // writes from params.
        final float[] params = buffer.decodeLISTofFLOAT32(4);
        return new RawGLrop_ProgramParameters4fvNV(GLXRenderOpcode.X_GLsop_ProgramParameters4fvNV, length, target, index, num, params);
    }

    @Override
    public void encode(RawGLrop_ProgramParameters4fvNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeINT32(command.num);
        buffer.encodeLISTofFLOAT32(command.params);
    }

}
