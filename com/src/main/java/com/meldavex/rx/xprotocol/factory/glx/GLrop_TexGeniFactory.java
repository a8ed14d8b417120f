/*
 * Converts the fixed body of a GLX render command (coord, pname and one signed 32-bit parameter)
 * to and from a RawGLrop_TexGeni. It works directly on an XByteBuffer and through the compressor's
 * encode and decode buffers. Each method handles the three words in the same order, and length is
 * only passed into the command, never used to parse.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGeni;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexGeni.class)
public final class GLrop_TexGeniFactory implements IRenderCmdFactory<RawGLrop_TexGeni>
{
    /**
     * Holds nothing mutable, so one instance is shared.
     */
    public static final GLrop_TexGeniFactory instance = new GLrop_TexGeniFactory();

    @Override
    public RawGLrop_TexGeni readBody(final int length, final XByteBuffer buffer)
    {
        final int coord = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // The parameter is read as a signed INT32, while coord and pname are CARD32. writeBody and
        // encode use the matching signed writers.
        final int param = buffer.getINT32();
        return new RawGLrop_TexGeni( GLXRenderOpcode.X_GLrop_TexGeni, length, coord, pname, param );
    }

    @Override
    public void writeBody(final RawGLrop_TexGeni command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.coord);
        buffer.putCARD32asInt(command.pname);
        buffer.putINT32(command.param);
    }

    @Override
    public RawGLrop_TexGeni decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int coord = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        // The order matches encode below, so the decoder stays aligned with the encoded stream.
        final int param = buffer.decodeINT32();
        return new RawGLrop_TexGeni( GLXRenderOpcode.X_GLrop_TexGeni, length, coord, pname, param );
    }

    @Override
    public void encode(final RawGLrop_TexGeni command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.coord);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeINT32(command.param);
    }
}
