/*
 * Translates the three-byte unsigned color GLX render command between bytes and
 * RawGLrop_Color3ubv. readBody and writeBody run over the plain XByteBuffer, while decode and
 * encode run over the compressed stream. The same three bytes pass through every path.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3ubv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3ubv.class)
public final class GLrop_Color3ubvFactory implements IRenderCmdFactory<RawGLrop_Color3ubv>
{
	public static final GLrop_Color3ubvFactory instance = new GLrop_Color3ubvFactory();
	
	public RawGLrop_Color3ubv readBody(final int length, final XByteBuffer buffer)
	{
		// The values are held in Java's signed byte, so an unsigned 255 reads as -1 here. The true
		// argument matches the one writeBody passes.
		byte[] v = new byte[3];
		buffer.getLISTofINT8(v, true);
		return new RawGLrop_Color3ubv(GLXRenderOpcode.X_GLrop_Color3ubv, length, v);
	}

	public void writeBody(final RawGLrop_Color3ubv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT8(command.v, true);
	}
	
	public RawGLrop_Color3ubv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// Exactly three bytes are decoded, so command.v must have three elements for encode to
		// match.
		byte[] v = buffer.decodeLISTofINT8(3);
		return new RawGLrop_Color3ubv(GLXRenderOpcode.X_GLrop_Color3ubv, length, v);
	}
	
	public void encode(final RawGLrop_Color3ubv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT8(command.v);
	}
}
