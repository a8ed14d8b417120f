/*
 * Converts the GLX render command that carries four signed 32-bit integers between its wire body
 * and a RawGLrop_Color4iv object. readBody and writeBody use the plain XByteBuffer, and decode and
 * encode use the compressor's buffers. Each reading method must take exactly the values its
 * writing counterpart emits.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4iv.class)
public final class GLrop_Color4ivFactory implements IRenderCmdFactory<RawGLrop_Color4iv> {

	/**
	 * Shared instance; the class keeps no state, so one instance serves every command.
	 */
	public static final GLrop_Color4ivFactory instance = new GLrop_Color4ivFactory();

	@Override
	public RawGLrop_Color4iv readBody( final int length, final XByteBuffer buffer ) {
		// The body is fixed at four INT32 values, 16 bytes, whatever length is passed in.
		final int[] v = new int[4];
		buffer.getLISTofINT32( v );
		return new RawGLrop_Color4iv( GLXRenderOpcode.X_GLrop_Color4iv, length, v );
	}//End of readBody

	@Override
	public void writeBody( RawGLrop_Color4iv command, XByteBuffer buffer ) {
		buffer.putLISTofINT32( command.v );
	}

	@Override
	public RawGLrop_Color4iv decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
		// The count of 4 has to stay equal to the length of command.v that encode writes.
		final int[] v = buffer.decodeLISTofINT32( 4 );
		return new RawGLrop_Color4iv( GLXRenderOpcode.X_GLrop_Color4iv, length, v );
	}

	@Override
	public void encode( RawGLrop_Color4iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
		buffer.encodeLISTofINT32( command.v );
	}

}
