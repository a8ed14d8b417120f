/*
 * Converts a GLX render command body holding coord, pname and a vector of 64-bit floats to and
 * from a RawGLrop_TexGendv. It works directly on an XByteBuffer and also through the compressor's
 * coding buffers. The vector length is not in the body; readers derive it from pname through
 * GLConstants.findSize. The writers' params array must therefore have that same length to keep the
 * stream aligned. Here the two 32-bit words precede the doubles.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGendv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexGendv.class)
public final class GLrop_TexGendvFactory implements IRenderCmdFactory<RawGLrop_TexGendv>
{
    /**
     * Stateless, so one instance is shared.
     */
    public static final GLrop_TexGendvFactory instance = new GLrop_TexGendvFactory();

    @Override
    public RawGLrop_TexGendv readBody(final int length, final XByteBuffer buffer)
    {
        final int coord = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // Each element takes 8 bytes on the wire. A pname that maps to size 4 makes
        // getLISTofFLOAT64 consume 32 bytes.
        final double[] params = new double[GLConstants.findSize(pname)];
        buffer.getLISTofFLOAT64(params);
        return new RawGLrop_TexGendv( GLXRenderOpcode.X_GLrop_TexGendv, length, coord, pname, params );
    }

    @Override
    public void writeBody(final RawGLrop_TexGendv command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.coord);
        buffer.putCARD32asInt(command.pname);
        // Emits every element of params after the two words, with no count written ahead of them.
        buffer.putLISTofFLOAT64(command.params);
    }

    @Override
    public RawGLrop_TexGendv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int coord = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        // The count comes from the pname just decoded, matching readBody, so both paths build
        // arrays of equal length.
        final double[] params = buffer.decodeLISTofFLOAT64(GLConstants.findSize(pname));
        return new RawGLrop_TexGendv( GLXRenderOpcode.X_GLrop_TexGendv, length, coord, pname, params );
    }

    @Override
    public void encode(final RawGLrop_TexGendv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.coord);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeLISTofFLOAT64(command.params);
    }
}
