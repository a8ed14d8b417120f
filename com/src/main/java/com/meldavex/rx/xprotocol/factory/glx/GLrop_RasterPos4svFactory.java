/*
 * Turns the GLX render command holding four 16-bit integers into a RawGLrop_RasterPos4sv and back.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressor's
 * buffers. Each pair must mirror its partner. Four shorts make 4 × 2 = 8 bytes, which ends on a
 * 4-byte boundary, so, unlike the three-short form, no pad bytes are read or written.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos4sv.class)
public final class GLrop_RasterPos4svFactory implements IRenderCmdFactory<RawGLrop_RasterPos4sv>
{
	public static final GLrop_RasterPos4svFactory instance = new GLrop_RasterPos4svFactory();
	
	@Override
	public RawGLrop_RasterPos4sv readBody(int length, XByteBuffer buffer)
	{
		// The array's length of 4 is the only count the read gets.
		final short[] v = new short[4];
		buffer.getLISTofINT16(v);
		return new RawGLrop_RasterPos4sv(GLXRenderOpcode.X_GLrop_RasterPos4sv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos4sv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT16(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos4sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 4 must match the four values encode writes, and the caches are left unused.
		final short[] v = buffer.decodeLISTofINT16(4);
		return new RawGLrop_RasterPos4sv(GLXRenderOpcode.X_GLrop_RasterPos4sv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos4sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT16(command.v);
	}
}
