/*
 * Translates the fixed 12-byte body of a GLX render command (coord, pname and one 32-bit float) to
 * and from a RawGLrop_TexGenf. It works either on an XByteBuffer or through the compressor's
 * XDecodeBuffer and XEncodeBuffer. All four methods use the same order, with the float last. The
 * length argument is not used for parsing and is only stored in the command.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGenf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexGenf.class)
public final class GLrop_TexGenfFactory implements IRenderCmdFactory<RawGLrop_TexGenf>
{
    /**
     * No state, so one instance serves all requests.
     */
    public static final GLrop_TexGenfFactory instance = new GLrop_TexGenfFactory();

    @Override
    public RawGLrop_TexGenf readBody(final int length, final XByteBuffer buffer)
    {
        final int coord = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // The single-precision value is read after both words, and writeBody and encode also place
        // it last.
        final float param = buffer.getFLOAT32();
        return new RawGLrop_TexGenf( GLXRenderOpcode.X_GLrop_TexGenf, length, coord, pname, param );
    }

    @Override
    public void writeBody(final RawGLrop_TexGenf command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.coord);
        buffer.putCARD32asInt(command.pname);
        buffer.putFLOAT32(command.param);
    }

    @Override
    public RawGLrop_TexGenf decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int coord = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        // Same order as readBody, so decode consumes exactly what encode produced.
        final float param = buffer.decodeFLOAT32();
        return new RawGLrop_TexGenf( GLXRenderOpcode.X_GLrop_TexGenf, length, coord, pname, param );
    }

    @Override
    public void encode(final RawGLrop_TexGenf command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.coord);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeFLOAT32(command.param);
    }
}
