/*
 * Translates the body of a GLX render command into a RawGLrop_TexEnviv and back; the body is a
 * target, a parameter name and a vector of signed 32-bit integers. This works either on a raw
 * XByteBuffer or through the compressor's XDecodeBuffer and XEncodeBuffer. No element count
 * travels in the body, so both reading methods look the count up from pname with
 * GLConstants.findSize. The writing methods emit target, pname and then every stored element, in
 * the order the readers expect.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnviv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexEnviv.class)
public final class GLrop_TexEnvivFactory implements IRenderCmdFactory<RawGLrop_TexEnviv>
{
    /**
     * Holds no state, so callers share this one instance.
     */
    public static final GLrop_TexEnvivFactory instance = new GLrop_TexEnvivFactory();

    @Override
    public RawGLrop_TexEnviv readBody(final int length, final XByteBuffer buffer)
    {
        final int target = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // For a pname whose table size is 4, this allocates four ints and getLISTofINT32 consumes
        // 16 bytes. The request length plays no part in the count.
        final int[] params = new int[GLConstants.findSize(pname)];
        buffer.getLISTofINT32(params);
        return new RawGLrop_TexEnviv( GLXRenderOpcode.X_GLrop_TexEnviv, length, target, pname, params );
    }

    @Override
    public void writeBody(final RawGLrop_TexEnviv command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.pname);
        // The number of elements written is params.length, so it must equal findSize(pname) for
        // the reader to stay aligned.
        buffer.putLISTofINT32(command.params);
    }

    @Override
    public RawGLrop_TexEnviv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int target = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();
        // pname must be decoded before the list, because the list size depends on it.
        final int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));
        return new RawGLrop_TexEnviv( GLXRenderOpcode.X_GLrop_TexEnviv, length, target, pname, params );
    }

    @Override
    public void encode(final RawGLrop_TexEnviv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeLISTofINT32(command.params);
    }
}
