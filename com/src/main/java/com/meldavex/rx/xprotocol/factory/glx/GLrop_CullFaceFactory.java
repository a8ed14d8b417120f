/*
 * Converts the body of a CullFace render command, which is a single 32-bit mode value, between its
 * wire form and a RawGLrop_CullFace object. readBody and writeBody use a plain XByteBuffer, and
 * decode and encode use the compressor's XDecodeBuffer and XEncodeBuffer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CullFace;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_CullFace.class)
public final class GLrop_CullFaceFactory implements IRenderCmdFactory<RawGLrop_CullFace> {

	/**
	 * Single shared instance. The class has no per-object state.
	 */
	public static final GLrop_CullFaceFactory instance = new GLrop_CullFaceFactory();

    @Override
	public RawGLrop_CullFace readBody(int length, XByteBuffer bb) {
		// The mode is read as CARD32, so writeBody and encode must write it with the CARD32
		// variant as well.
		int mode = bb.getCARD32asInt();

		// The opcode is fixed by this factory, and length is passed through unchanged.
		return new RawGLrop_CullFace(
		GLXRenderOpcode.X_GLrop_CullFace,
		length,
		mode );
	}

    @Override
	public void writeBody(RawGLrop_CullFace cmd, XByteBuffer bb) {
		bb.putCARD32asInt(cmd.mode);

	}

    /**
     * Reads the same single field as readBody, but from the compressor's decode buffer.
     */
    @Override
	public RawGLrop_CullFace decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int mode = bb.decodeCARD32asInt();

		return new RawGLrop_CullFace(
		GLXRenderOpcode.X_GLrop_CullFace,
		length,
		mode );
	}

    @Override
	public void encode(RawGLrop_CullFace cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		bb.encodeCARD32asInt(cmd.mode);

	}
}
