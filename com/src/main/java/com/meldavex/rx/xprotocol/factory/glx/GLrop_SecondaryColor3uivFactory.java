/*
 * Converts the GLX render command carrying three unsigned 32-bit values between the raw X byte
 * buffer and the compressor's decode and encode buffers. Both pairs handle the values in the same
 * order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3uiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory( RawGLrop_SecondaryColor3uiv.class )
public final class GLrop_SecondaryColor3uivFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3uiv> {

	/**
	 * The factory is stateless, so this single shared instance serves every command of this kind.
	 */
	public static final GLrop_SecondaryColor3uivFactory instance = new GLrop_SecondaryColor3uivFactory();

	// XRenderCommand
	@Override
	public RawGLrop_SecondaryColor3uiv readBody(final int dataLen, final XByteBuffer payload ) {
		// CARD32 values are stored in Java ints, so values above 2147483647 read as negative while
		// keeping their bits. The 12-byte body needs no padding.
		final int[] v = new int[3]; payload.getLISTofCARD32asInt( v );
		return new RawGLrop_SecondaryColor3uiv(GLXRenderOpcode.X_GLrop_SecondaryColor3uiv, dataLen, v );
	}

	@Override
	public void writeBody( final RawGLrop_SecondaryColor3uiv command, final XByteBuffer payload ){
		payload.putLISTofCARD32asInt( command.v );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_SecondaryColor3uiv decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		// Decode always asks for three values, the fixed size this command carries.
		final int[] v = decoder.decodeLISTofCARD32asInt( 3 );
		return new RawGLrop_SecondaryColor3uiv(GLXRenderOpcode.X_GLrop_SecondaryColor3uiv, dataLen, v);
	}

	@Override
	public void encode( final RawGLrop_SecondaryColor3uiv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeLISTofCARD32asInt( command.v );
	}
}
