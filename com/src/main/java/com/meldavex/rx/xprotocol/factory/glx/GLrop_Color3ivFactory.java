/*
 * Translates the three-integer color GLX render command between bytes and RawGLrop_Color3iv.
 * readBody and writeBody handle the plain XByteBuffer layout, while decode and encode handle the
 * compressed stream. Each method carries the three signed 32-bit values in order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3iv.class)
public final class GLrop_Color3ivFactory implements IRenderCmdFactory<RawGLrop_Color3iv>
{
	public static final GLrop_Color3ivFactory instance = new GLrop_Color3ivFactory();

	public RawGLrop_Color3iv readBody(final int length, final XByteBuffer buffer)
	{
		// Three 4-byte signed integers fill a 12-byte body with no padding. The length argument is
		// kept on the command unchanged.
		int[] v = new int[3];
		buffer.getLISTofINT32(v);
		return new RawGLrop_Color3iv(GLXRenderOpcode.X_GLrop_Color3iv, length, v);
	}

	public void writeBody(final RawGLrop_Color3iv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT32(command.v);
	}
	
	public RawGLrop_Color3iv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// A fixed count of three is read back, so encode must be given a command.v of exactly
		// three ints.
		int[] v = buffer.decodeLISTofINT32(3);
		return new RawGLrop_Color3iv(GLXRenderOpcode.X_GLrop_Color3iv, length, v);
	}
	
	public void encode(final RawGLrop_Color3iv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT32(command.v);
	}
}
