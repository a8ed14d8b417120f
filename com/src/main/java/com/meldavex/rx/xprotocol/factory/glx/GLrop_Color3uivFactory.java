/*
 * Translates the three-CARD32 color GLX render command between bytes and RawGLrop_Color3uiv.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressed
 * stream. Both pairs keep the three values in the same order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3uiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3uiv.class)
public final class GLrop_Color3uivFactory implements IRenderCmdFactory<RawGLrop_Color3uiv>
{

	public static final GLrop_Color3uivFactory instance = new GLrop_Color3uivFactory();

	public RawGLrop_Color3uiv readBody(final int length, final XByteBuffer buffer)
	{
		// Unsigned 32-bit values are kept in signed Java ints, so 4294967295 appears as -1 while
		// its bits stay intact. The three values fill a 12-byte body.
		int[] v = new int[3];
		buffer.getLISTofCARD32asInt(v);
		return new RawGLrop_Color3uiv(GLXRenderOpcode.X_GLrop_Color3uiv, length, v);
	}

	public void writeBody(final RawGLrop_Color3uiv command, final XByteBuffer buffer)
	{
		buffer.putLISTofCARD32asInt(command.v);
	}
	
	public RawGLrop_Color3uiv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// The count of three read back must equal the length of command.v that encode writes.
		int[] v = buffer.decodeLISTofCARD32asInt(3);
		return new RawGLrop_Color3uiv(GLXRenderOpcode.X_GLrop_Color3uiv, length, v);
	}
	
	public void encode(final RawGLrop_Color3uiv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofCARD32asInt(command.v);
	}
}
