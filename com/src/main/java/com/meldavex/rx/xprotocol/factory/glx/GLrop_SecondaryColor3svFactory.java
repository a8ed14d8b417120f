/*
 * Converts the GLX render command carrying three signed 16-bit values between the raw X byte
 * buffer (readBody, writeBody) and the compressor's buffers (decode, encode). The raw path handles
 * two bytes of padding that the compressed path leaves out.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory( RawGLrop_SecondaryColor3sv.class )
public final class GLrop_SecondaryColor3svFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3sv> {

	public static final GLrop_SecondaryColor3svFactory instance = new GLrop_SecondaryColor3svFactory();

	// XRenderCommand
	@Override
	public RawGLrop_SecondaryColor3sv readBody(final int dataLen, final XByteBuffer payload ) {
		final short[] v = new short[3]; payload.getLISTofINT16( v );
		// Three 2-byte values make 6 bytes, and these 2 pad bytes bring the body to 8, a multiple
		// of four. They must be consumed so the next command is read from the right offset.
		payload.skipPAD8( 2 );
		return new RawGLrop_SecondaryColor3sv(GLXRenderOpcode.X_GLrop_SecondaryColor3sv, dataLen, v );
	}

	@Override
	public void writeBody( final RawGLrop_SecondaryColor3sv command, final XByteBuffer payload ){
		payload.putLISTofINT16( command.v );
		payload.putPAD8( 2 );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_SecondaryColor3sv decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		final short[] v = decoder.decodeLISTofINT16( 3 );
		return new RawGLrop_SecondaryColor3sv(GLXRenderOpcode.X_GLrop_SecondaryColor3sv, dataLen, v);
	}

	@Override
	public void encode( final RawGLrop_SecondaryColor3sv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		// Only the three values go through the encoder; readBody and writeBody are the only places
		// that deal with the padding.
		encoder.encodeLISTofINT16( command.v );
	}
}
