/*
 * Converts the GLX shader-source render command between the raw X byte buffer and the compressor's
 * decode and encode buffers. A shader handle and a count come first, then count 32-bit lengths,
 * then the source bytes, whose size is not sent but derived from dataLen. Both read paths pass the
 * count through checkCount before allocating, so a bad count fails with IllegalArgumentException
 * instead of producing a negative array size.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ShaderSource;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ShaderSource.class)
public final class GLrop_ShaderSourceFactory implements IRenderCmdFactory<RawGLrop_ShaderSource> {

	public static final GLrop_ShaderSourceFactory instance = new GLrop_ShaderSourceFactory();

	// XRenderCommand
	@Override
	public RawGLrop_ShaderSource readBody( final int dataLen, final XByteBuffer payload ) {

		// GLhandleARB	shader;					/* CARD32 */
		// GLint		count;					/* INT32 */
		// lengths LISTofINT32 (count * 4)
		// source  LISTofCARD8 (length - count * 4 - 12)
		final int shader = payload.getCARD32asInt();
		final int count = checkCount( dataLen, payload.getINT32() );
		final int[] lengths = new int[ count ]; payload.getLISTofINT32( lengths );
		// For dataLen 40 and count 5, the lengths take 20 bytes and the source gets 40 - 20 - 12 =
		// 8 bytes.
		final byte[] source = new byte[ dataLen - ( count << 2 ) - 12 ]; payload.getLISTofINT8( source, true );
		return new RawGLrop_ShaderSource(GLXRenderOpcode.X_GLrop_ShaderSourceARB, dataLen, shader, count, lengths, source );
	}

	@Override
	public void writeBody( final RawGLrop_ShaderSource command, final XByteBuffer payload ) {
		payload.putCARD32asInt( command.shader );
		payload.putINT32( command.count );
		payload.putLISTofINT32( command.lengths );
		payload.putLISTofINT8( command.source, true );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_ShaderSource decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		final int shader = decoder.decodeCARD32asInt();
		// decode depends on the dataLen it is given to size the source, exactly as readBody does.
		final int count = checkCount( dataLen, decoder.decodeINT32() );
		final int[] lengths = decoder.decodeLISTofINT32( count );
		final byte[] source = decoder.decodeLISTofINT8( dataLen - ( count << 2 ) - 12 );
		return new RawGLrop_ShaderSource(GLXRenderOpcode.X_GLrop_ShaderSourceARB, dataLen, shader, count, lengths, source );
	}

	@Override
	public void encode( final RawGLrop_ShaderSource command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeCARD32asInt( command.shader );
		encoder.encodeINT32( command.count );
		encoder.encodeLISTofINT32( command.lengths );
		encoder.encodeLISTofINT8( command.source );
	}

	/**
	 * Accepts count only when it is non-negative, dataLen is at least 12, and count 4-byte lengths
	 * fit in dataLen - 12. For dataLen 40 the largest count is 7. This keeps dataLen - count*4 -
	 * 12 at zero or more and stops count << 2 from overflowing.
	 */
	private static int checkCount( final int dataLen, final int count ) {
		if ( count < 0 || dataLen < 12 || count > ( ( dataLen - 12 ) >> 2 ) ) {
			throw new IllegalArgumentException( "ShaderSource count out of range: " + count );
		}
		return count;
	}
}
