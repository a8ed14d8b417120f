/*
 * Converts the body of a GLX render command holding a target, a parameter name and a float vector
 * between its wire form and a RawGLrop_TexEnvfv. It does this on plain bytes through readBody and
 * writeBody, and through the compressor's decode and encode buffers. The vector's length is not
 * carried in the body, so each reading path derives it from pname through GLConstants.findSize.
 * Fields are positional, so each writer must emit them in exactly the order its matching reader
 * consumes them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnvfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexEnvfv.class)
public final class GLrop_TexEnvfvFactory implements IRenderCmdFactory<RawGLrop_TexEnvfv>
{
    /**
     * The factory holds no fields, so one shared instance can serve every request.
     */
    public static final GLrop_TexEnvfvFactory instance = new GLrop_TexEnvfvFactory();

    @Override
    public RawGLrop_TexEnvfv readBody(final int length, final XByteBuffer buffer)
    {
        final int target = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // The array is sized from pname, not from length, and getLISTofFLOAT32 then fills that
        // many 32-bit values. For a pname mapping to size 4, this consumes 16 bytes.
        final float[] params = new float[GLConstants.findSize(pname)];
        buffer.getLISTofFLOAT32(params);
        return new RawGLrop_TexEnvfv( GLXRenderOpcode.X_GLrop_TexEnvfv, length, target, pname, params );
    }

    @Override
    public void writeBody(final RawGLrop_TexEnvfv command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.pname);
        // No count field is written before the list, so the receiver recomputes the count from
        // pname. For that reason params must hold exactly findSize(pname) elements.
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_TexEnvfv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int target = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        // This uses the same pname-derived count as readBody, so the list decoded here has the
        // length that readBody would produce for the same pname.
        final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
        return new RawGLrop_TexEnvfv( GLXRenderOpcode.X_GLrop_TexEnvfv, length, target, pname, params );
    }

    @Override
    public void encode(final RawGLrop_TexEnvfv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeLISTofFLOAT32(command.params);
    }
}
