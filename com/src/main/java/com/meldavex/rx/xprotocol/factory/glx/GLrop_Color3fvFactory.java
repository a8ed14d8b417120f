/*
 * Translates the three-float color GLX render command between bytes and RawGLrop_Color3fv.
 * readBody and writeBody go through the plain XByteBuffer, while decode and encode go through the
 * compressed stream. Both pairs move the same three floats in the same order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3fv.class)
public final class GLrop_Color3fvFactory implements IRenderCmdFactory<RawGLrop_Color3fv>
{
	public static final GLrop_Color3fvFactory instance = new GLrop_Color3fvFactory();
	
	public RawGLrop_Color3fv readBody(final int length, final XByteBuffer buffer)
	{
		// Three 4-byte floats make a 12-byte body, so no padding follows. The length argument is
		// passed through to the command unchanged.
		float[] v = new float[3];
		buffer.getLISTofFLOAT32(v);
		return new RawGLrop_Color3fv(GLXRenderOpcode.X_GLrop_Color3fv, length, v);
	}
	
	public void writeBody(final RawGLrop_Color3fv command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT32(command.v);
	}
	
	public RawGLrop_Color3fv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// Decoding reads back exactly three floats, so command.v needs three elements when encode
		// writes it.
		float[] v = buffer.decodeLISTofFLOAT32(3);
		return new RawGLrop_Color3fv(GLXRenderOpcode.X_GLrop_Color3fv, length, v);
	}
	
	public void encode(final RawGLrop_Color3fv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
