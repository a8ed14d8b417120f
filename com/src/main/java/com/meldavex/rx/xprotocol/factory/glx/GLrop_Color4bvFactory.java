/*
 * Translates the four-byte color GLX render command between bytes and RawGLrop_Color4bv. readBody
 * and writeBody work on the plain XByteBuffer, while decode and encode work on the compressed
 * stream. Every path moves the same four signed bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4bv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4bv.class)
public final class GLrop_Color4bvFactory implements IRenderCmdFactory<RawGLrop_Color4bv>
{
	public static final GLrop_Color4bvFactory instance = new GLrop_Color4bvFactory();
	
	public RawGLrop_Color4bv readBody(final int length, final XByteBuffer buffer)
	{
		// Four bytes fill exactly one 4-byte word, so no padding is read or written. The length
		// argument goes onto the command unchanged.
		byte[] v = new byte[4];
		buffer.getLISTofINT8(v);
		return new RawGLrop_Color4bv(GLXRenderOpcode.X_GLrop_Color4bv, length, v);
	}

	public void writeBody(final RawGLrop_Color4bv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT8(command.v);
	}

	public RawGLrop_Color4bv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// Decoding reads back exactly four bytes, so encode must receive a command.v of length
		// four.
		byte[] v = buffer.decodeLISTofINT8(4);
		return new RawGLrop_Color4bv(GLXRenderOpcode.X_GLrop_Color4bv, length, v);
	}
	
	public void encode(final RawGLrop_Color4bv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT8(command.v);
	}
}
