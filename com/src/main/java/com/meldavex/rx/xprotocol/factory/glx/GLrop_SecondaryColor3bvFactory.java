/*
 * Converts the body of a GLX render command holding three signed bytes between raw wire bytes and
 * the compressor's coded stream. The raw layout adds one pad byte after the three values, while
 * the compressed layout carries only the values. readBody pairs with writeBody and decode with
 * encode; both pairs rely on the array holding exactly three elements.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3bv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_SecondaryColor3bv.class)
public final class GLrop_SecondaryColor3bvFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3bv>
{
    /**
     * Shared instance; the class holds no state.
     */
    public static final GLrop_SecondaryColor3bvFactory instance = new GLrop_SecondaryColor3bvFactory();

    @Override
    public RawGLrop_SecondaryColor3bv readBody(final int length, final XByteBuffer byteBuffer)
    {
        // The array size fixes the count: exactly three INT8 values are read, then one pad byte,
        // making the body 4 bytes.
        final byte[] v = new byte[3];
        byteBuffer.getLISTofINT8(v);
        byteBuffer.skipPAD8(1);
        return new RawGLrop_SecondaryColor3bv(GLXRenderOpcode.X_GLrop_SecondaryColor3bv, length, v);
    }

    @Override
    public void writeBody(final RawGLrop_SecondaryColor3bv value, final XByteBuffer byteBuffer)
    {
        // Writes as many bytes as value.v holds, so v must have three elements for the 4-byte
        // layout, pad included, that readBody expects.
        byteBuffer.putLISTofINT8(value.v);
        byteBuffer.putPAD8(1);
    }

    @Override
    public RawGLrop_SecondaryColor3bv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                             final RequestCache requestCache,
                                             final XDecodeBuffer xDecodeBuffer)
    {
        // Asks for three values explicitly, and no pad byte is read because encode writes none.
        final byte[] v = xDecodeBuffer.decodeLISTofINT8(3);
        return new RawGLrop_SecondaryColor3bv(GLXRenderOpcode.X_GLrop_SecondaryColor3bv, length, v);
    }

    @Override
    public void encode(final RawGLrop_SecondaryColor3bv value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        // Codes every element of value.v, so v must hold three elements to match the fixed count
        // that decode reads.
        xEncodeBuffer.encodeLISTofINT8(value.v);
    }
}
