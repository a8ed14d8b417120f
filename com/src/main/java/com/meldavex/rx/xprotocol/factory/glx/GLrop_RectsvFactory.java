/*
 * Converts the Rectsv GLX render command between its body and a RawGLrop_Rectsv object; the body
 * is two corners, each a pair of signed 16-bit integers. readBody and writeBody use the plain byte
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectsv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_Rectsv.class)
public final class GLrop_RectsvFactory implements IRenderCmdFactory<RawGLrop_Rectsv> 
{

    public static final GLrop_RectsvFactory instance = new GLrop_RectsvFactory ();

	@Override
	public RawGLrop_Rectsv readBody (int length, XByteBuffer buffer) 
	{
        // The array is sized to two before the read because its size is the only count the read
        // gets, so each corner takes 4 bytes and the whole body takes 8.
        final short [] v1 = new short [2];
        buffer.getLISTofINT16 (v1);
        final short [] v2 = new short [2];
        buffer.getLISTofINT16 (v2);

		return new RawGLrop_Rectsv (GLXRenderOpcode.X_GLrop_Rectsv, length, v1, v2);
	}

	@Override
	public void writeBody (RawGLrop_Rectsv cmd, XByteBuffer buffer) 
	{
        buffer.putLISTofINT16 (cmd.v1);
        buffer.putLISTofINT16 (cmd.v2);
	}

	@Override
	public RawGLrop_Rectsv decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        // On the compressed path the count of two is passed explicitly, and the decoder returns
        // the array instead of filling one.
        final short [] v1 = decodeBuffer.decodeLISTofINT16 (2);
        final short [] v2 = decodeBuffer.decodeLISTofINT16 (2);

		return new RawGLrop_Rectsv (GLXRenderOpcode.X_GLrop_Rectsv, length, v1, v2);
	}

	@Override
	public void encode (RawGLrop_Rectsv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeLISTofINT16 (cmd.v1);
        encodeBuffer.encodeLISTofINT16 (cmd.v2);
	}

}
