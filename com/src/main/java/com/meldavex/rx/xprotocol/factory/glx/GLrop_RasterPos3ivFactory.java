/*
 * Turns the GLX render command holding three 32-bit integers into a RawGLrop_RasterPos3iv and
 * back. readBody and writeBody use the plain XByteBuffer, while decode and encode use the
 * compressor's buffers. Each pair must read what its partner writes, value for value. The body is
 * 3 × 4 = 12 bytes, already a multiple of 4, so nothing is padded.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos3iv.class)
public final class GLrop_RasterPos3ivFactory implements IRenderCmdFactory<RawGLrop_RasterPos3iv>
{
	public static final GLrop_RasterPos3ivFactory instance = new GLrop_RasterPos3ivFactory();
	
	@Override
	public RawGLrop_RasterPos3iv readBody(int length, XByteBuffer buffer)
	{
		// The read gets no count of its own, so this array's length of 3 fixes how many integers
		// it takes.
		final int[] v = new int[3];
		buffer.getLISTofINT32(v);
		return new RawGLrop_RasterPos3iv(GLXRenderOpcode.X_GLrop_RasterPos3iv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos3iv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT32(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos3iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 3 must match encode; the caches are unused, and length passes through
		// unchecked.
		final int[] v = buffer.decodeLISTofINT32(3);
		return new RawGLrop_RasterPos3iv(GLXRenderOpcode.X_GLrop_RasterPos3iv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos3iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT32(command.v);
	}
}
