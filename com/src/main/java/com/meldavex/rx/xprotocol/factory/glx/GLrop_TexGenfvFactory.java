/*
 * Converts the body of a GLX render command with coord, pname and a list of 32-bit floats to and
 * from a RawGLrop_TexGenfv. It works on a raw XByteBuffer and through the compressor's coding
 * buffers. Both readers size the list from pname with GLConstants.findSize instead of from the
 * request length. Both writers put coord, pname and then all elements of params, so the stored
 * array length must match the size that pname maps to.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGenfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexGenfv.class)
public final class GLrop_TexGenfvFactory implements IRenderCmdFactory<RawGLrop_TexGenfv>
{
    /**
     * Stateless, so this singleton is shared by all callers.
     */
    public static final GLrop_TexGenfvFactory instance = new GLrop_TexGenfvFactory();

    @Override
    public RawGLrop_TexGenfv readBody(final int length, final XByteBuffer buffer)
    {
        final int coord = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // A pname mapping to size 4 makes this read 16 bytes of floats. pname must be read first,
        // since the size depends on it.
        final float[] params = new float[GLConstants.findSize(pname)];
        buffer.getLISTofFLOAT32(params);
        return new RawGLrop_TexGenfv( GLXRenderOpcode.X_GLrop_TexGenfv, length, coord, pname, params );
    }

    @Override
    public void writeBody(final RawGLrop_TexGenfv command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.coord);
        buffer.putCARD32asInt(command.pname);
        // No count precedes the list, so the receiver rebuilds the count from pname.
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_TexGenfv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int coord = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        // The decoded count equals readBody's for the same pname, so both paths agree on the list
        // length.
        final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
        return new RawGLrop_TexGenfv( GLXRenderOpcode.X_GLrop_TexGenfv, length, coord, pname, params );
    }

    @Override
    public void encode(final RawGLrop_TexGenfv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.coord);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeLISTofFLOAT32(command.params);
    }
}
