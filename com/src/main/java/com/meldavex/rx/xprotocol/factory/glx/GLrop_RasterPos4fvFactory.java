/*
 * Turns the GLX render command holding four 32-bit floats into a RawGLrop_RasterPos4fv and back.
 * readBody and writeBody work on the plain XByteBuffer, while decode and encode work on the
 * compressor's buffers. Each pair must read exactly what its partner writes. The body is 4 × 4 =
 * 16 bytes and already 4-byte aligned, so no pad bytes follow.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos4fv.class)
public final class GLrop_RasterPos4fvFactory implements IRenderCmdFactory<RawGLrop_RasterPos4fv>
{
	public static final GLrop_RasterPos4fvFactory instance = new GLrop_RasterPos4fvFactory();
	
	@Override
	public RawGLrop_RasterPos4fv readBody(int length, XByteBuffer buffer)
	{
		// The array's length of 4 is the only count the read receives, so it fixes how many floats
		// are taken.
		final float[] v = new float[4];
		buffer.getLISTofFLOAT32(v);
		return new RawGLrop_RasterPos4fv(GLXRenderOpcode.X_GLrop_RasterPos4fv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos4fv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT32(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos4fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 4 must equal what encode writes; the caches go unused, and length is kept
		// as given.
		final float[] v = buffer.decodeLISTofFLOAT32(4);
		return new RawGLrop_RasterPos4fv(GLXRenderOpcode.X_GLrop_RasterPos4fv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos4fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
