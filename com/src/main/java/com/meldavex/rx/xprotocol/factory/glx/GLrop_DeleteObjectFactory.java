/*
 * Converts the body of a DeleteObject render command, a single 32-bit object handle, between its
 * wire form and a RawGLrop_DeleteObject object. readBody and writeBody use a plain XByteBuffer,
 * and decode and encode use the compressor's XDecodeBuffer and XEncodeBuffer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteObject;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_DeleteObject.class)
public final class GLrop_DeleteObjectFactory implements IRenderCmdFactory<RawGLrop_DeleteObject> {

	/**
	 * Single shared instance. The class keeps no per-object state.
	 */
	public static final GLrop_DeleteObjectFactory instance = new GLrop_DeleteObjectFactory();

    @Override
	public RawGLrop_DeleteObject readBody(int length, XByteBuffer bb) {
		int object = bb.getCARD32asInt();

		// The command is tagged with the X_GLrop_DeleteObjectARB opcode constant, and length is
		// passed through unchanged.
		return new RawGLrop_DeleteObject(
		GLXRenderOpcode.X_GLrop_DeleteObjectARB,
		length,
		object );
	}

    @Override
	public void writeBody(RawGLrop_DeleteObject cmd, XByteBuffer bb) {
		bb.putCARD32asInt(cmd.object);

	}

    /**
     * Reads the same single CARD32 field as readBody, from the compressor's decode buffer.
     */
    @Override
	public RawGLrop_DeleteObject decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int object = bb.decodeCARD32asInt();

		return new RawGLrop_DeleteObject(
		GLXRenderOpcode.X_GLrop_DeleteObjectARB,
		length,
		object );
	}

    @Override
	public void encode(RawGLrop_DeleteObject cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		// Uses the CARD32 variant to match decodeCARD32asInt, so the handle round-trips unchanged.
		bb.encodeCARD32asInt(cmd.object);

	}
}
