/*
 * Turns the GLX render command holding two 32-bit integers into a RawGLrop_RasterPos2iv and back.
 * readBody and writeBody work on the plain XByteBuffer, while decode and encode work on the
 * compressor's buffers. Each pair must read exactly what its partner writes, in the same order and
 * count. The body is 2 × 4 = 8 bytes and already ends on a 4-byte boundary, so no padding follows.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos2iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos2iv.class)
public final class GLrop_RasterPos2ivFactory implements IRenderCmdFactory<RawGLrop_RasterPos2iv>
{
	public static final GLrop_RasterPos2ivFactory instance = new GLrop_RasterPos2ivFactory();
	
	@Override
	public RawGLrop_RasterPos2iv readBody(int length, XByteBuffer buffer)
	{
		// No count is passed to the read, so this array's length of 2 decides how many values are
		// taken.
		final int[] v = new int[2];
		buffer.getLISTofINT32(v);
		return new RawGLrop_RasterPos2iv(GLXRenderOpcode.X_GLrop_RasterPos2iv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos2iv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT32(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos2iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		final int[] v = buffer.decodeLISTofINT32(2);
		// The caches are not used here, and length is kept as received without being checked
		// against the 8-byte body.
		return new RawGLrop_RasterPos2iv(GLXRenderOpcode.X_GLrop_RasterPos2iv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos2iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT32(command.v);
	}
}
