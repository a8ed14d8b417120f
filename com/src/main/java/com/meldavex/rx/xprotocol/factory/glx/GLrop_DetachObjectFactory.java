/*
 * Converts the detach-object render command, a program id followed by a shader id, between its
 * object form and both the plain wire layout and the compressed stream. readBody pairs with
 * writeBody, and decode pairs with encode. The stateless shared instance serves all callers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DetachObject;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_DetachObject.class)
public final class GLrop_DetachObjectFactory implements IRenderCmdFactory<RawGLrop_DetachObject> {
	public static final GLrop_DetachObjectFactory instance = new GLrop_DetachObjectFactory();

	@Override
	public RawGLrop_DetachObject readBody(int length, XByteBuffer buffer) {
		int program = buffer.getCARD32asInt();
		int shader = buffer.getCARD32asInt();
		// The command is tagged with the DetachObjectARB opcode, which decode uses as well, so
		// objects built on either path carry the same opcode.
		return new RawGLrop_DetachObject(GLXRenderOpcode.X_GLrop_DetachObjectARB, length, program, shader);
	}
	
	@Override
	public void writeBody(RawGLrop_DetachObject command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.program);
		buffer.putCARD32asInt(command.shader);
	}
	
	@Override
	public RawGLrop_DetachObject decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// Both ids go through the compressor's CARD32 coding in the same program-then-shader order
		// that encode writes them.
		int program = buffer.decodeCARD32asInt();
		int shader = buffer.decodeCARD32asInt();
		return new RawGLrop_DetachObject(GLXRenderOpcode.X_GLrop_DetachObjectARB, length, program, shader);
	}

	@Override
	public void encode(RawGLrop_DetachObject command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.program);
		buffer.encodeCARD32asInt(command.shader);
	}
}
