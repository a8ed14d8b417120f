/*
 * Converts the Rectiv GLX render command between its body and a RawGLrop_Rectiv object; the body
 * is two corners, each a pair of signed 32-bit integers. readBody and writeBody use the plain byte
 * buffer, while decode and encode use the compressor's buffers. Every method handles v1 before v2,
 * and each writer must keep that order so its output reads back into the same corners.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_Rectiv.class)
public final class GLrop_RectivFactory implements IRenderCmdFactory<RawGLrop_Rectiv> 
{

    public static final GLrop_RectivFactory instance = new GLrop_RectivFactory ();

	@Override
	public RawGLrop_Rectiv readBody (int length, XByteBuffer buffer) 
	{
        // The array is sized to two before the read because its size is the only count the read
        // gets, so each corner takes 8 bytes and the whole body takes 16.
        final int [] v1 = new int [2];
        buffer.getLISTofINT32 (v1);
        final int [] v2 = new int [2];
        buffer.getLISTofINT32 (v2);

		return new RawGLrop_Rectiv (GLXRenderOpcode.X_GLrop_Rectiv, length, v1, v2);
	}

	@Override
	public void writeBody (RawGLrop_Rectiv cmd, XByteBuffer buffer) 
	{
        buffer.putLISTofINT32 (cmd.v1);
        buffer.putLISTofINT32 (cmd.v2);
	}

	@Override
	public RawGLrop_Rectiv decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        // On the compressed path the count of two is passed explicitly, and the decoder returns
        // the array instead of filling one.
        final int [] v1 = decodeBuffer.decodeLISTofINT32 (2);
        final int [] v2 = decodeBuffer.decodeLISTofINT32 (2);

		return new RawGLrop_Rectiv (GLXRenderOpcode.X_GLrop_Rectiv, length, v1, v2);
	}

	@Override
	public void encode (RawGLrop_Rectiv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeLISTofINT32 (cmd.v1);
        encodeBuffer.encodeLISTofINT32 (cmd.v2);
	}

}
