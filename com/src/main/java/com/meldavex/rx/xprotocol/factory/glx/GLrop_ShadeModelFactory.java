/*
 * Converts the GLX render command carrying one GLenum mode value between the raw X byte buffer and
 * the compressor's decode and encode buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ShadeModel;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ShadeModel.class)
public final class GLrop_ShadeModelFactory implements IRenderCmdFactory<RawGLrop_ShadeModel> {

	/**
	 * The factory is stateless, so this shared instance can be used for every such command.
	 */
	public static final GLrop_ShadeModelFactory instance = new GLrop_ShadeModelFactory();

	// XRenderCommand

	/**
	 * <field name="mode" type="GLenum"/>
	 */
	@Override
	public RawGLrop_ShadeModel readBody(final int dataLen, final XByteBuffer payload ) {
		// The body is a single 4-byte value that is already word-aligned, so no padding is read.
		final int mode = payload.getCARD32asInt();
		return new RawGLrop_ShadeModel(GLXRenderOpcode.X_GLrop_ShadeModel, dataLen, mode );
	}

	@Override
	public void writeBody( final RawGLrop_ShadeModel command, final XByteBuffer payload ){
		// Writes the same single CARD32 that readBody reads, so a read-then-write round trip
		// leaves the 4-byte body unchanged.
		payload.putCARD32asInt( command.mode );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_ShadeModel decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {
		// Decoded as a CARD32 to mirror encodeCARD32asInt in encode.
		final int mode = decoder.decodeCARD32asInt();
		return new RawGLrop_ShadeModel(GLXRenderOpcode.X_GLrop_ShadeModel, dataLen, mode);
	}

	@Override
	public void encode( final RawGLrop_ShadeModel command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeCARD32asInt( command.mode );
	}
}
