/*
 * Moves a fixed GLX render command body between its wire form and a RawGLrop_TexGend; the body is
 * one 64-bit float followed by two 32-bit words, coord and pname. It works on a raw XByteBuffer or
 * through the compressor's encode and decode buffers. The layout is fixed, so length is only
 * passed on to the command and never used to parse. Every method keeps the same field order, with
 * the 8-byte value first.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGend;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexGend.class)
public final class GLrop_TexGendFactory implements IRenderCmdFactory<RawGLrop_TexGend>
{
    /**
     * Stateless, so one shared instance is used everywhere.
     */
    public static final GLrop_TexGendFactory instance = new GLrop_TexGendFactory();

    @Override
    public RawGLrop_TexGend readBody(final int length, final XByteBuffer buffer)
    {
        // The FLOAT64 param comes first, ahead of coord and pname, unlike the single-precision and
        // integer variants that put their value last. writeBody and encode keep this order.
        final double param = buffer.getFLOAT64();
        final int coord = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        return new RawGLrop_TexGend( GLXRenderOpcode.X_GLrop_TexGend, length, param, coord, pname );
    }

    @Override
    public void writeBody(final RawGLrop_TexGend command, final XByteBuffer buffer)
    {
        buffer.putFLOAT64(command.param);
        buffer.putCARD32asInt(command.coord);
        buffer.putCARD32asInt(command.pname);
    }

    @Override
    public RawGLrop_TexGend decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        // Same layout as readBody: 8 bytes of double, then two 32-bit words. Reordering these
        // calls would misread every field.
        final double param = buffer.decodeFLOAT64();
        final int coord = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        return new RawGLrop_TexGend( GLXRenderOpcode.X_GLrop_TexGend, length, param, coord, pname );
    }

    @Override
    public void encode(final RawGLrop_TexGend command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeFLOAT64(command.param);
        buffer.encodeCARD32asInt(command.coord);
        buffer.encodeCARD32asInt(command.pname);
    }
}
