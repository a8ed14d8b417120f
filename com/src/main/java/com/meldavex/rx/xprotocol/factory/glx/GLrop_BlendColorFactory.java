/*
 * Converts the blend-color render command, four 32-bit floats for red, green, blue and alpha,
 * between RawGLrop_BlendColor and two byte forms. The plain wire form goes through readBody and
 * writeBody via XByteBuffer, and the compressed form through decode and encode via the jdxpc
 * buffers. The four components keep the same order in every method. Swapping two in one method
 * alone would shift colours without raising any error. Both readers tag the command with the
 * X_GLrop_BlendColorEXT opcode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendColor;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BlendColor.class)
public final class GLrop_BlendColorFactory implements IRenderCmdFactory<RawGLrop_BlendColor> {

	public static final GLrop_BlendColorFactory instance = new GLrop_BlendColorFactory();

	@Override
	public RawGLrop_BlendColor readBody(final int length, final XByteBuffer buffer) {
		// Floats are read as raw 32-bit values, so the colour passes through unchanged, with no
		// clamping to any range.
		final float red = buffer.getFLOAT32();
		final float green = buffer.getFLOAT32();
		final float blue = buffer.getFLOAT32();
		final float alpha = buffer.getFLOAT32();
		return new RawGLrop_BlendColor(GLXRenderOpcode.X_GLrop_BlendColorEXT, length, red, green, blue, alpha);
	}

	@Override
	public void writeBody(final RawGLrop_BlendColor command, final XByteBuffer buffer) {
		buffer.putFLOAT32(command.red);
		buffer.putFLOAT32(command.green);
		buffer.putFLOAT32(command.blue);
		buffer.putFLOAT32(command.alpha);
	}

	@Override
	public RawGLrop_BlendColor decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		final float red = buffer.decodeFLOAT32();
		final float green = buffer.decodeFLOAT32();
		final float blue = buffer.decodeFLOAT32();
		final float alpha = buffer.decodeFLOAT32();
		return new RawGLrop_BlendColor(GLXRenderOpcode.X_GLrop_BlendColorEXT, length, red, green, blue, alpha);
	}

	@Override
	public void encode (RawGLrop_BlendColor command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeFLOAT32(command.red);
		buffer.encodeFLOAT32(command.green);
		buffer.encodeFLOAT32(command.blue);
		buffer.encodeFLOAT32(command.alpha);
	}
}
