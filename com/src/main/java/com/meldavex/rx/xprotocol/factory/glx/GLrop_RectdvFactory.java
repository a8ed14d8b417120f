/*
 * Converts the Rectdv GLX render command between its body and a RawGLrop_Rectdv object; the body
 * is two corners, each a pair of 64-bit floats. readBody and writeBody use the plain byte buffer,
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectdv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_Rectdv.class)
public final class GLrop_RectdvFactory implements IRenderCmdFactory<RawGLrop_Rectdv> 
{

    public static final GLrop_RectdvFactory instance = new GLrop_RectdvFactory ();

	@Override
	public RawGLrop_Rectdv readBody (int length, XByteBuffer buffer) 
	{
        // The array is sized to two before the read because its size is the only count the read
        // gets, so each corner takes 16 bytes and the whole body takes 32.
        final double [] v1 = new double [2];
        buffer.getLISTofFLOAT64 (v1);
        final double [] v2 = new double [2];
        buffer.getLISTofFLOAT64 (v2);

		return new RawGLrop_Rectdv (GLXRenderOpcode.X_GLrop_Rectdv, length, v1, v2);
	}

	@Override
	public void writeBody (RawGLrop_Rectdv cmd, XByteBuffer buffer) 
	{
        buffer.putLISTofFLOAT64 (cmd.v1);
        buffer.putLISTofFLOAT64 (cmd.v2);
	}

	@Override
	public RawGLrop_Rectdv decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        // On the compressed path the count of two is passed explicitly, and the decoder returns
        // the array instead of filling one.
        final double [] v1 = decodeBuffer.decodeLISTofFLOAT64 (2);
        final double [] v2 = decodeBuffer.decodeLISTofFLOAT64 (2);

		return new RawGLrop_Rectdv (GLXRenderOpcode.X_GLrop_Rectdv, length, v1, v2);
	}

	@Override
	public void encode (RawGLrop_Rectdv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeLISTofFLOAT64 (cmd.v1);
        encodeBuffer.encodeLISTofFLOAT64 (cmd.v2);
	}

}
