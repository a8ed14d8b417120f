/*
 * Translates the four-double color GLX render command between bytes and RawGLrop_Color4dv.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressed
 * XDecodeBuffer and XEncodeBuffer. Each pair handles the four values in one order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4dv.class)
public final class GLrop_Color4dvFactory implements IRenderCmdFactory<RawGLrop_Color4dv>
{
	public static final GLrop_Color4dvFactory instance = new GLrop_Color4dvFactory();
	
	public RawGLrop_Color4dv readBody(final int length, final XByteBuffer buffer)
	{
		// Four 8-byte doubles make a 32-byte body. The length argument is stored on the command
		// and is not used to size the read.
		double[] v = new double[4];
		buffer.getLISTofFLOAT64(v);
		return new RawGLrop_Color4dv(GLXRenderOpcode.X_GLrop_Color4dv, length, v);
	}

	public void writeBody(final RawGLrop_Color4dv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT64(command.v);
	}
	
	public RawGLrop_Color4dv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// The fixed count of four must equal the length of command.v written by encode, or
		// decoding would fall out of step.
		double[] v = buffer.decodeLISTofFLOAT64(4);
		return new RawGLrop_Color4dv(GLXRenderOpcode.X_GLrop_Color4dv, length, v);
	}
	
	public void encode(final RawGLrop_Color4dv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT64(command.v);
	}
}
