/*
 * Converts the body of a GLX render command that carries a single 32-bit target value between its
 * raw wire bytes and the compressor's coded stream. readBody and writeBody move the value through
 * an XByteBuffer, while decode and encode move it through XDecodeBuffer and XEncodeBuffer. Each
 * path builds or consumes a RawGLrop_ResetMinmax stamped with a fixed opcode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ResetMinmax;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ResetMinmax.class)
public final class GLrop_ResetMinmaxFactory implements IRenderCmdFactory<RawGLrop_ResetMinmax>
{
    /**
     * Shared instance; the class has no fields, so one object can serve every call.
     */
    public static final GLrop_ResetMinmaxFactory instance = new GLrop_ResetMinmaxFactory();

    /**
     * Reads the 4-byte body as one CARD32; the length argument goes into the result as given and
     * is not checked against those 4 bytes.
     */
    @Override
    public RawGLrop_ResetMinmax readBody(final int length, final XByteBuffer byteBuffer)
    {
        final int target = byteBuffer.getCARD32asInt();
        return new RawGLrop_ResetMinmax(GLXRenderOpcode.X_GLrop_ResetMinmax, length, target);
    }

    @Override
    public void writeBody(final RawGLrop_ResetMinmax value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putCARD32asInt(value.target);
    }

    /**
     * Reads back the one value encode writes, so the compressed body is just the coded target with
     * nothing before or after it.
     */
    @Override
    public RawGLrop_ResetMinmax decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                       final RequestCache requestCache,
                                       final XDecodeBuffer xDecodeBuffer)
    {
        final int target = xDecodeBuffer.decodeCARD32asInt();
        return new RawGLrop_ResetMinmax(GLXRenderOpcode.X_GLrop_ResetMinmax, length, target);
    }

    @Override
    public void encode(final RawGLrop_ResetMinmax value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeCARD32asInt(value.target);
    }
}
