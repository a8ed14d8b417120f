/*
 * Turns the GLX render command holding three 16-bit integers into a RawGLrop_RasterPos3sv and
 * back. readBody and writeBody use the plain XByteBuffer and must stay in step: the three shorts
 * take 6 bytes, and both sides also handle 2 pad bytes, so the body is 8 bytes. decode and encode
 * use the compressor's buffers and carry only the three values, with no pad bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos3sv.class)
public final class GLrop_RasterPos3svFactory implements IRenderCmdFactory<RawGLrop_RasterPos3sv>
{
	public static final GLrop_RasterPos3svFactory instance = new GLrop_RasterPos3svFactory();
	
	@Override
	public RawGLrop_RasterPos3sv readBody(int length, XByteBuffer buffer)
	{
		// The array's length of 3 is the only count the read gets.
		final short[] v = new short[3];
		buffer.getLISTofINT16(v);
		// three 16-bit values are padded up to a 4-byte boundary
		buffer.skipPAD8(2);
		return new RawGLrop_RasterPos3sv(GLXRenderOpcode.X_GLrop_RasterPos3sv, length, v);
	}
	
	@Override
	public void writeBody(final RawGLrop_RasterPos3sv command, final XByteBuffer buffer)
	{
		buffer.putLISTofINT16(command.v);
		// These 2 bytes must match the 2 that readBody skips, or the two sides would disagree by 2
		// bytes on where the next data starts.
		buffer.putPAD8(2);
	}
	
	@Override
	public RawGLrop_RasterPos3sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
	{
		// Only the three values come from the compressed stream, and no pad is skipped, matching
		// encode, which writes none.
		final short[] v = buffer.decodeLISTofINT16(3);
		return new RawGLrop_RasterPos3sv(GLXRenderOpcode.X_GLrop_RasterPos3sv, length, v);
	}
	
	@Override
	public void encode(RawGLrop_RasterPos3sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeLISTofINT16(command.v);
	}
}
