/*
 * Converts the GLX render command carrying three unsigned 8-bit values between the raw X byte
 * buffer and the compressor's decode and encode buffers. The raw path adds one pad byte, while the
 * compressed path carries only the three values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3ubv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory( RawGLrop_SecondaryColor3ubv.class )
public final class GLrop_SecondaryColor3ubvFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3ubv> {

	public static final GLrop_SecondaryColor3ubvFactory instance = new GLrop_SecondaryColor3ubvFactory();

	// XRenderCommand
	@Override
	public RawGLrop_SecondaryColor3ubv readBody(final int dataLen, final XByteBuffer payload ) {
		// CARD8 values are held in Java bytes, so inputs from 128 to 255 read as negative numbers
		// while their bits stay the same.
		final byte[] v = new byte[3]; payload.getLISTofCARD8asByte( v );
		// Three bytes plus this one pad byte give a 4-byte body, which keeps the next command
		// aligned.
		payload.skipPAD8( 1 );
		return new RawGLrop_SecondaryColor3ubv(GLXRenderOpcode.X_GLrop_SecondaryColor3ubv, dataLen, v );
	}

	@Override
	public void writeBody( final RawGLrop_SecondaryColor3ubv command, final XByteBuffer payload ){
		payload.putLISTofCARD8asByte( command.v );
		payload.putPAD8( 1 );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_SecondaryColor3ubv decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		// Always decodes exactly three values, matching the three-element array that encode
		// writes.
		final byte[] v = decoder.decodeLISTofCARD8asByte( 3 );
		return new RawGLrop_SecondaryColor3ubv(GLXRenderOpcode.X_GLrop_SecondaryColor3ubv, dataLen, v);
	}

	@Override
	public void encode( final RawGLrop_SecondaryColor3ubv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeLISTofCARD8asByte( command.v );
	}
}
