/*
 * Converts the GLX render command that carries two CARD32 values, face and then mode, between its
 * wire body and a RawGLrop_ColorMaterial object. readBody and writeBody use the plain XByteBuffer,
 * and decode and encode use the compressor's buffers. All four methods keep face before mode, and
 * the body is always 8 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorMaterial;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ColorMaterial.class)
public final class GLrop_ColorMaterialFactory implements IRenderCmdFactory<RawGLrop_ColorMaterial> {

	/**
	 * Shared instance; the class has no state, so one instance handles every command.
	 */
	public static final GLrop_ColorMaterialFactory instance = new GLrop_ColorMaterialFactory();

	@Override
	public RawGLrop_ColorMaterial readBody( final int length, final XByteBuffer buffer ) {
		// Reads face first and then mode. CARD32 values above 2147483647 become negative Java
		// ints.
		int face = buffer.getCARD32asInt();
		int mode = buffer.getCARD32asInt();
		return new RawGLrop_ColorMaterial( GLXRenderOpcode.X_GLrop_ColorMaterial, length, face, mode );
	}//End of readBody
	
	@Override
	public void writeBody( RawGLrop_ColorMaterial command, XByteBuffer buffer ) {
		buffer.putCARD32asInt( command.face );
		buffer.putCARD32asInt( command.mode );
	}

	@Override
	public RawGLrop_ColorMaterial decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
		// The decode order must match encode, which writes face before mode. Swapping either side
		// would exchange the two values.
		int face = buffer.decodeCARD32asInt();
		int mode = buffer.decodeCARD32asInt();
		return new RawGLrop_ColorMaterial( GLXRenderOpcode.X_GLrop_ColorMaterial, length, face, mode );
	}

	@Override
	public void encode( RawGLrop_ColorMaterial command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
		buffer.encodeCARD32asInt( command.face );
		buffer.encodeCARD32asInt( command.mode );
	}

}
