/*
 * Turns the GLX render command holding three 64-bit floats into a RawGLrop_RasterPos3dv and back.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressor's
 * buffers. Each pair must read back exactly what its partner writes. The body is 3 × 8 = 24 bytes,
 * a multiple of 4, so no padding is needed.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos3dv.class)
public final class GLrop_RasterPos3dvFactory implements IRenderCmdFactory<RawGLrop_RasterPos3dv>
{
	public static final GLrop_RasterPos3dvFactory instance = new GLrop_RasterPos3dvFactory();
	
	@Override
	public RawGLrop_RasterPos3dv readBody(int length, XByteBuffer buffer)
	{
		// The read takes no count, so this array's length of 3 sets how many doubles are consumed.
		final double[] v = new double[3];
		buffer.getLISTofFLOAT64(v);
		return new RawGLrop_RasterPos3dv(GLXRenderOpcode.X_GLrop_RasterPos3dv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos3dv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT64(command.v);
	}
	
	@Override
	public RawGLrop_RasterPos3dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// The count of 3 must match encode, and length is passed on unchecked while the
		// sequence-number and request caches go unused.
		final double[] v = buffer.decodeLISTofFLOAT64(3);
		return new RawGLrop_RasterPos3dv(GLXRenderOpcode.X_GLrop_RasterPos3dv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos3dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT64(command.v);
	}
}
