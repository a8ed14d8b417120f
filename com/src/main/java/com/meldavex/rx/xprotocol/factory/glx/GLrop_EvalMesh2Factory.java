/*
 * Converts an EvalMesh2 command between a RawGLrop_EvalMesh2 object and the wire. The command
 * carries a mode and two pairs of integer bounds: i1, i2 for one direction and j1, j2 for the
 * other. readBody and writeBody use raw XByteBuffer bytes, and decode and encode use the
 * compressed stream. All four methods keep the order mode, i1, i2, j1, j2. The opcode is always
 * X_GLrop_EvalMesh2, and length comes from the caller unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalMesh2;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalMesh2.class)
public final class GLrop_EvalMesh2Factory implements IRenderCmdFactory<RawGLrop_EvalMesh2> {

    /**
     * Shared stateless instance.
     */
    public static final GLrop_EvalMesh2Factory instance = new GLrop_EvalMesh2Factory();

    @Override
    public RawGLrop_EvalMesh2 readBody(final int length, final XByteBuffer buffer) {
        // The body is five 32-bit fields, 20 bytes. mode is unsigned and held in an int, so large
        // values appear negative in Java but are written back with the same bits. The four bounds
        // are signed.
        final int mode = buffer.getCARD32asInt();
        final int i1 = buffer.getINT32();
        final int i2 = buffer.getINT32();
        final int j1 = buffer.getINT32();
        final int j2 = buffer.getINT32();
        return new RawGLrop_EvalMesh2(GLXRenderOpcode.X_GLrop_EvalMesh2, length, mode, i1, i2, j1, j2);
    }

    @Override
    public void writeBody(final RawGLrop_EvalMesh2 command, final XByteBuffer buffer) {
        buffer.putCARD32asInt(command.mode);
        buffer.putINT32(command.i1);
        buffer.putINT32(command.i2);
        buffer.putINT32(command.j1);
        buffer.putINT32(command.j2);
    }

    @Override
    public RawGLrop_EvalMesh2 decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                     final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Must follow encode's field order exactly. Exchanging i2 and j1 on only one side would
        // silently swap the bounds instead of failing.
        final int mode = buffer.decodeCARD32asInt();
        final int i1 = buffer.decodeINT32();
        final int i2 = buffer.decodeINT32();
        final int j1 = buffer.decodeINT32();
        final int j2 = buffer.decodeINT32();

        return new RawGLrop_EvalMesh2(GLXRenderOpcode.X_GLrop_EvalMesh2, length, mode, i1, i2, j1, j2);
    }

    @Override
    public void encode(final RawGLrop_EvalMesh2 command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.mode);
        buffer.encodeINT32(command.i1);
        buffer.encodeINT32(command.i2);
        buffer.encodeINT32(command.j1);
        buffer.encodeINT32(command.j2);
    }

}
