/*
 * Converts the GLX render command carrying three unsigned 16-bit values between the raw X byte
 * buffer and the compressor's decode and encode buffers. The raw path reads and writes two bytes
 * of padding after the values, while the compressed path carries only the values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3usv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory( RawGLrop_SecondaryColor3usv.class )
public final class GLrop_SecondaryColor3usvFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3usv> {

	public static final GLrop_SecondaryColor3usvFactory instance = new GLrop_SecondaryColor3usvFactory();

	// XRenderCommand
	@Override
	public RawGLrop_SecondaryColor3usv readBody(final int dataLen, final XByteBuffer payload ) {
		// CARD16 values are kept in Java shorts, so 32768 to 65535 read as negative with unchanged
		// bits.
		final short[] v = new short[3]; payload.getLISTofCARD16asShort( v );
		// 6 bytes of values plus 2 pad bytes make an 8-byte body, a multiple of four.
		payload.skipPAD8( 2 );
		return new RawGLrop_SecondaryColor3usv(GLXRenderOpcode.X_GLrop_SecondaryColor3usv, dataLen, v );
	}

	@Override
	public void writeBody( final RawGLrop_SecondaryColor3usv command, final XByteBuffer payload ){
		payload.putLISTofCARD16asShort( command.v );
		// writeBody must emit the same 2 pad bytes that readBody skips, or each rebuilt command
		// would be 2 bytes short.
		payload.putPAD8( 2 );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_SecondaryColor3usv decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		final short[] v = decoder.decodeLISTofCARD16asShort( 3 );
		return new RawGLrop_SecondaryColor3usv(GLXRenderOpcode.X_GLrop_SecondaryColor3usv, dataLen, v);
	}

	@Override
	public void encode( final RawGLrop_SecondaryColor3usv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeLISTofCARD16asShort( command.v );
	}
}
