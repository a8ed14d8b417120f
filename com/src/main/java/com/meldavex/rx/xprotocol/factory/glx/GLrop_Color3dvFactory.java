/*
 * Translates the three-double color GLX render command between bytes and RawGLrop_Color3dv.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressed
 * XDecodeBuffer and XEncodeBuffer. Every path carries only the three values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3dv.class)
public final class GLrop_Color3dvFactory implements IRenderCmdFactory<RawGLrop_Color3dv>
{
	public static final GLrop_Color3dvFactory instance = new GLrop_Color3dvFactory();
	
	public RawGLrop_Color3dv readBody(final int length, final XByteBuffer buffer)
	{
		// Three 8-byte doubles make a 24-byte body. The length argument is only stored on the
		// command and does not steer the read.
		double[] v = new double[3];
		buffer.getLISTofFLOAT64(v);
		return new RawGLrop_Color3dv(GLXRenderOpcode.X_GLrop_Color3dv, length, v);
	}

	public void writeBody(final RawGLrop_Color3dv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT64(command.v);
	}
	
	public RawGLrop_Color3dv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// The fixed count of three must equal the length of command.v written by encode, or the
		// two ends would read different numbers of values.
		double[] v = buffer.decodeLISTofFLOAT64(3);
		return new RawGLrop_Color3dv(GLXRenderOpcode.X_GLrop_Color3dv, length, v);
	}
	
	public void encode(final RawGLrop_Color3dv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT64(command.v);
	}
}
