/*
 * Converts the GLX ConvolutionParameteri render command between wire bytes and a
 * RawGLrop_ConvolutionParameteri. The body is a fixed 12 bytes: target, pname and one signed
 * 32-bit int. readBody and writeBody process them in that order on the plain buffer, and decode
 * and encode do the same on the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameteri;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * A factory class with methods to encode/decode glx rendering commands.
 *
 */
@GLXRenderFactory(RawGLrop_ConvolutionParameteri.class)
public final class GLrop_ConvolutionParameteriFactory  implements IRenderCmdFactory<RawGLrop_ConvolutionParameteri> {

	/**
	 * Shared instance; the class has no instance fields.
	 */
	public static final GLrop_ConvolutionParameteriFactory instance = new GLrop_ConvolutionParameteriFactory();

	/**
	 * The body has a fixed size, so length is not used for sizing and is only passed into the
	 * command.
	 */
	@Override
	public RawGLrop_ConvolutionParameteri readBody(int length , XByteBuffer buf) {
		int /*0*/ target = buf.getCARD32asInt();
		int /*4*/ pname = buf.getCARD32asInt();
		int /*8*/ param = buf.getINT32();
		return new RawGLrop_ConvolutionParameteri( GLXRenderOpcode.X_GLrop_ConvolutionParameteri
				, length, target, pname, param
				);


	}

	@Override
	public void writeBody(RawGLrop_ConvolutionParameteri cmd,
			XByteBuffer buffer) {
		buffer.putCARD32asInt( cmd.target);
		buffer.putCARD32asInt( cmd.pname);
		buffer.putINT32( cmd.param);

	}

	/**
	 * Reads the values in the same order encode writes them, so reordering one side requires the
	 * same change on the other.
	 */
	@Override
	public RawGLrop_ConvolutionParameteri decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XDecodeBuffer buf) {
		/*0*/ int target = buf.decodeCARD32asInt();
		/*4*/ int pname = buf.decodeCARD32asInt();
		/*8*/ int param = buf.decodeINT32();
		return new RawGLrop_ConvolutionParameteri( GLXRenderOpcode.X_GLrop_ConvolutionParameteri, length, target, pname, param);
	}

	@Override
	public void encode(RawGLrop_ConvolutionParameteri cmd,
			SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XEncodeBuffer buf) {
		buf.encodeCARD32asInt( cmd.target);
		buf.encodeCARD32asInt( cmd.pname);
		buf.encodeINT32( cmd.param);
	}
}
