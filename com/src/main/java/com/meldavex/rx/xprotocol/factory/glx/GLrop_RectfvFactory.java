/*
 * Converts the Rectfv GLX render command between its body and a RawGLrop_Rectfv object; the body
 * is two corners, each a pair of 32-bit floats. readBody and writeBody use the plain byte buffer,
 * while decode and encode use the compressor's buffers. Every method handles v1 before v2, and
 * each writer must keep that order so its output reads back into the same corners.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_Rectfv.class)
public final class GLrop_RectfvFactory implements IRenderCmdFactory<RawGLrop_Rectfv> 
{

    public static final GLrop_RectfvFactory instance = new GLrop_RectfvFactory ();

	@Override
	public RawGLrop_Rectfv readBody (int length, XByteBuffer buffer) 
	{
        // The array is sized to two before the read because its size is the only count the read
        // gets, so each corner takes 8 bytes and the whole body takes 16.
        final float [] v1 = new float [2];
        buffer.getLISTofFLOAT32 (v1);
        final float [] v2 = new float [2];
        buffer.getLISTofFLOAT32 (v2);

		return new RawGLrop_Rectfv (GLXRenderOpcode.X_GLrop_Rectfv, length, v1, v2);
	}

	@Override
	public void writeBody (RawGLrop_Rectfv cmd, XByteBuffer buffer) 
	{
        buffer.putLISTofFLOAT32 (cmd.v1);
        buffer.putLISTofFLOAT32 (cmd.v2);
	}

	@Override
	public RawGLrop_Rectfv decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        // On the compressed path the count of two is passed explicitly, and the decoder returns
        // the array instead of filling one.
        final float [] v1 = decodeBuffer.decodeLISTofFLOAT32 (2);
        final float [] v2 = decodeBuffer.decodeLISTofFLOAT32 (2);

		return new RawGLrop_Rectfv (GLXRenderOpcode.X_GLrop_Rectfv, length, v1, v2);
	}

	@Override
	public void encode (RawGLrop_Rectfv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeLISTofFLOAT32 (cmd.v1);
        encodeBuffer.encodeLISTofFLOAT32 (cmd.v2);
	}

}
