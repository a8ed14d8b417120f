/*
 * Converts the GLX render command that carries three signed 32-bit integers between the raw X byte
 * buffer, through readBody and writeBody, and the compressor's decode and encode buffers, through
 * decode and encode. Each pair must handle the values in the same order so that a round trip
 * returns the same three-element array.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory( RawGLrop_SecondaryColor3iv.class )
public final class GLrop_SecondaryColor3ivFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3iv> {

	/**
	 * Holds no per-call state, so this one shared instance can serve every command of this kind.
	 */
	public static final GLrop_SecondaryColor3ivFactory instance = new GLrop_SecondaryColor3ivFactory();

	// XRenderCommand
	@Override
	public RawGLrop_SecondaryColor3iv readBody(final int dataLen, final XByteBuffer payload ) {
		// The body is exactly three 4-byte values, 12 bytes in all, which is already a multiple of
		// four, so no padding follows.
		final int[] v = new int[3]; payload.getLISTofINT32( v );
		return new RawGLrop_SecondaryColor3iv(GLXRenderOpcode.X_GLrop_SecondaryColor3iv, dataLen, v );
	}

	@Override
	public void writeBody( final RawGLrop_SecondaryColor3iv command, final XByteBuffer payload ){
		payload.putLISTofINT32( command.v );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_SecondaryColor3iv decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		final int[] v = decoder.decodeLISTofINT32( 3 );
		return new RawGLrop_SecondaryColor3iv(GLXRenderOpcode.X_GLrop_SecondaryColor3iv, dataLen, v);
	}

	@Override
	public void encode( final RawGLrop_SecondaryColor3iv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeLISTofINT32( command.v );
	}
}
