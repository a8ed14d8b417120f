/*
 * Turns the GLX render command holding three 32-bit floats into a RawGLrop_RasterPos3fv and back.
 * readBody and writeBody handle the plain XByteBuffer, while decode and encode handle the
 * compressor's buffers. Each pair must agree with its partner on order and count. The body is 3 ×
 * 4 = 12 bytes and stays 4-byte aligned, so no pad bytes are involved.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos3fv.class)
public final class GLrop_RasterPos3fvFactory implements IRenderCmdFactory<RawGLrop_RasterPos3fv>
{
	public static final GLrop_RasterPos3fvFactory instance = new GLrop_RasterPos3fvFactory();
	
	@Override
	public RawGLrop_RasterPos3fv readBody(int length, XByteBuffer buffer)
	{
		// With no count passed, the array's length of 3 decides how many floats are read.
		final float[] v = new float[3];
		buffer.getLISTofFLOAT32(v);
		return new RawGLrop_RasterPos3fv(GLXRenderOpcode.X_GLrop_RasterPos3fv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos3fv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT32(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos3fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 3 must equal what encode writes; length is stored as received, and the
		// caches are not consulted.
		final float[] v = buffer.decodeLISTofFLOAT32(3);
		return new RawGLrop_RasterPos3fv(GLXRenderOpcode.X_GLrop_RasterPos3fv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos3fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
