/*
 * Converts an EvalMesh1 command's mode and its two integer bounds i1 and i2 between a
 * RawGLrop_EvalMesh1 object and the wire. readBody and writeBody use raw XByteBuffer bytes, and
 * decode and encode use the compressed stream. All four methods use the order mode, i1, i2. The
 * opcode is fixed, and length is passed through from the caller.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalMesh1;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalMesh1.class)
public final class GLrop_EvalMesh1Factory implements IRenderCmdFactory<RawGLrop_EvalMesh1> {

    /**
     * Stateless singleton shared by all callers.
     */
    public static final GLrop_EvalMesh1Factory instance = new GLrop_EvalMesh1Factory();

    @Override
    public RawGLrop_EvalMesh1 readBody(final int length, final XByteBuffer buffer) {
        // mode is an unsigned 32-bit value stored in a Java int, so a value of 2147483648 or more
        // shows up as negative. putCARD32asInt writes the same bits back. i1 and i2 are signed
        // INT32 values, which makes the body 12 bytes.
        final int mode = buffer.getCARD32asInt();
        final int i1 = buffer.getINT32();
        final int i2 = buffer.getINT32();
        return new RawGLrop_EvalMesh1(GLXRenderOpcode.X_GLrop_EvalMesh1, length, mode, i1, i2);
    }

    @Override
    public void writeBody(final RawGLrop_EvalMesh1 command, final XByteBuffer buffer) {
        buffer.putCARD32asInt(command.mode);
        buffer.putINT32(command.i1);
        buffer.putINT32(command.i2);
    }

    @Override
    public RawGLrop_EvalMesh1 decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                     final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Uses the CARD32 codec for mode and the INT32 codec for the bounds, matching encode field
        // by field.
        final int mode = buffer.decodeCARD32asInt();
        final int i1 = buffer.decodeINT32();
        final int i2 = buffer.decodeINT32();

        return new RawGLrop_EvalMesh1(GLXRenderOpcode.X_GLrop_EvalMesh1, length, mode, i1, i2);
    }

    @Override
    public void encode(final RawGLrop_EvalMesh1 command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.mode);
        buffer.encodeINT32(command.i1);
        buffer.encodeINT32(command.i2);
    }

}
