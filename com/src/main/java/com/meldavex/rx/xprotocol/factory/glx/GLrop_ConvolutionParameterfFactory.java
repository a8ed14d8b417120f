/*
 * Converts the GLX ConvolutionParameterf render command between wire bytes and a
 * RawGLrop_ConvolutionParameterf. The body is a fixed 12 bytes, holding target, pname and one
 * 32-bit float. readBody and writeBody handle these in that order on the plain buffer, and decode
 * and encode do the same on the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameterf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * A factory class with methods to encode/decode glx rendering commands.
 *
 */
@GLXRenderFactory(RawGLrop_ConvolutionParameterf.class)
public final class GLrop_ConvolutionParameterfFactory  implements IRenderCmdFactory<RawGLrop_ConvolutionParameterf> {

	/**
	 * Shared instance; the class has no instance fields.
	 */
	public static final GLrop_ConvolutionParameterfFactory instance = new GLrop_ConvolutionParameterfFactory();

	/**
	 * Length sizes nothing here because the body has a fixed size; it is only stored in the
	 * command.
	 */
	@Override
	public RawGLrop_ConvolutionParameterf readBody(int length , XByteBuffer buf) {
		int /*0*/ target = buf.getCARD32asInt();
		int /*4*/ pname = buf.getCARD32asInt();
		float /*8*/ param = buf.getFLOAT32();
		return new RawGLrop_ConvolutionParameterf( GLXRenderOpcode.X_GLrop_ConvolutionParameterf
				, length, target, pname, param
				);


	}

	@Override
	public void writeBody(RawGLrop_ConvolutionParameterf cmd,
			XByteBuffer buffer) {
		buffer.putCARD32asInt( cmd.target);
		buffer.putCARD32asInt( cmd.pname);
		buffer.putFLOAT32( cmd.param);

	}

	/**
	 * Reads the three values in the order encode writes them, so any change to one side's order
	 * must also be made on the other.
	 */
	@Override
	public RawGLrop_ConvolutionParameterf decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XDecodeBuffer buf) {
		/*0*/ int target = buf.decodeCARD32asInt();
		/*4*/ int pname = buf.decodeCARD32asInt();
		/*8*/ float param = buf.decodeFLOAT32();
		return new RawGLrop_ConvolutionParameterf( GLXRenderOpcode.X_GLrop_ConvolutionParameterf, length, target, pname, param);
	}

	@Override
	public void encode(RawGLrop_ConvolutionParameterf cmd,
			SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XEncodeBuffer buf) {
		buf.encodeCARD32asInt( cmd.target);
		buf.encodeCARD32asInt( cmd.pname);
		buf.encodeFLOAT32( cmd.param);
	}
}
