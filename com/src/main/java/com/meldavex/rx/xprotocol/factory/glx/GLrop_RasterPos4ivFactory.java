/*
 * Turns the GLX render command holding four 32-bit integers into a RawGLrop_RasterPos4iv and back.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressor's
 * buffers. Each pair must agree with its partner on order and count. The body is 4 × 4 = 16 bytes,
 * a multiple of 4, so no padding is added.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos4iv.class)
public final class GLrop_RasterPos4ivFactory implements IRenderCmdFactory<RawGLrop_RasterPos4iv>
{
	public static final GLrop_RasterPos4ivFactory instance = new GLrop_RasterPos4ivFactory();
	
	@Override
	public RawGLrop_RasterPos4iv readBody(int length, XByteBuffer buffer)
	{
		// With no count passed, this array's length of 4 decides how many integers the read
		// consumes.
		final int[] v = new int[4];
		buffer.getLISTofINT32(v);
		return new RawGLrop_RasterPos4iv(GLXRenderOpcode.X_GLrop_RasterPos4iv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos4iv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT32(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos4iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 4 must match encode; length is not checked here, and the caches are not
		// consulted.
		final int[] v = buffer.decodeLISTofINT32(4);
		return new RawGLrop_RasterPos4iv(GLXRenderOpcode.X_GLrop_RasterPos4iv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos4iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT32(command.v);
	}
}
