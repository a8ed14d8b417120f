/*
 * Translates the three-short color GLX render command between bytes and RawGLrop_Color3sv.
 * readBody and writeBody use the plain XByteBuffer, while decode and encode use the compressed
 * stream. Only the plain path deals with padding.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3sv.class)
public final class GLrop_Color3svFactory implements IRenderCmdFactory<RawGLrop_Color3sv>
{
	public static final GLrop_Color3svFactory instance = new GLrop_Color3svFactory();
	
	public RawGLrop_Color3sv readBody(final int length, final XByteBuffer buffer)
	{
		// Three 2-byte shorts take 6 bytes, and the two pad bytes skipped next round the body up
		// to 8. readBody and writeBody must both handle those 2 bytes, or later commands would be
		// read from the wrong offset.
		short[] v = new short[3];
		buffer.getLISTofINT16(v);
		buffer.skipPAD8(2);
		return new RawGLrop_Color3sv(GLXRenderOpcode.X_GLrop_Color3sv, length, v);
	}

	public void writeBody(final RawGLrop_Color3sv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT16(command.v);
		buffer.putPAD8(2);
	}
	
	public RawGLrop_Color3sv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// The compressed form carries just the three shorts and no padding. Encode writes
		// command.v, which must hold three.
		short[] v = buffer.decodeLISTofINT16(3);
		return new RawGLrop_Color3sv(GLXRenderOpcode.X_GLrop_Color3sv, length, v);
	}
	
	public void encode(final RawGLrop_Color3sv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT16(command.v);
	}
}
