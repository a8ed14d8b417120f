/*
 * Turns the GLX render command holding four 64-bit floats into a RawGLrop_RasterPos4dv and back.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressor's
 * buffers. Each pair must mirror its partner in order and count. The body is 4 × 8 = 32 bytes, a
 * multiple of 4, so no padding is read or written.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos4dv.class)
public final class GLrop_RasterPos4dvFactory implements IRenderCmdFactory<RawGLrop_RasterPos4dv>
{
	public static final GLrop_RasterPos4dvFactory instance = new GLrop_RasterPos4dvFactory();
	
	@Override
	public RawGLrop_RasterPos4dv readBody(int length, XByteBuffer buffer)
	{
		// No count is handed to the read, so this array's length of 4 sets how many doubles are
		// consumed.
		final double[] v = new double[4];
		buffer.getLISTofFLOAT64(v);
		return new RawGLrop_RasterPos4dv(GLXRenderOpcode.X_GLrop_RasterPos4dv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos4dv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT64(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos4dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 4 must match encode; length is passed on unchecked, and the caches are not
		// used.
		final double[] v = buffer.decodeLISTofFLOAT64(4);
		return new RawGLrop_RasterPos4dv(GLXRenderOpcode.X_GLrop_RasterPos4dv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos4dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT64(command.v);
	}
}
