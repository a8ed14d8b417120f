/*
 * Converts the GLX ConvolutionParameterfv render command between wire bytes and a
 * RawGLrop_ConvolutionParameterfv, laid out as target, pname, then a list of 32-bit floats.
 * readBody and decode size that list from GLConstants.findSize(pname) rather than from the command
 * length. writeBody and encode write cmd.params with no count in front.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * A factory class with methods to encode/decode glx rendering commands.
 *
 */
@GLXRenderFactory(RawGLrop_ConvolutionParameterfv.class)
public final class GLrop_ConvolutionParameterfvFactory  implements IRenderCmdFactory<RawGLrop_ConvolutionParameterfv> {

	/**
	 * Shared instance; the class has no instance fields.
	 */
	public static final GLrop_ConvolutionParameterfvFactory instance = new GLrop_ConvolutionParameterfvFactory();

	@Override
	public RawGLrop_ConvolutionParameterfv readBody(int length , XByteBuffer buf) {
		int /*0*/ target = buf.getCARD32asInt();
		int /*4*/ pname = buf.getCARD32asInt();
		// The float count depends on pname, so pname has to be read before the list.
		float /*8*/[] params = new float[GLConstants.findSize(pname)];
		buf.getLISTofFLOAT32( params );
		return new RawGLrop_ConvolutionParameterfv( GLXRenderOpcode.X_GLrop_ConvolutionParameterfv
				, length, target, pname, params
				);


	}

	@Override
	public void writeBody(RawGLrop_ConvolutionParameterfv cmd,
			XByteBuffer buffer) {
		buffer.putCARD32asInt( cmd.target);
		buffer.putCARD32asInt( cmd.pname);
		buffer.putLISTofFLOAT32( cmd.params);

	}

	@Override
	public RawGLrop_ConvolutionParameterfv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XDecodeBuffer buf) {
		int /*0*/ target = buf.decodeCARD32asInt();
		int /*4*/ pname = buf.decodeCARD32asInt();
		// Uses the same sizing as readBody: the compressed reader relies on findSize(pname) for
		// the float count.
		float /*8*/[] params = buf.decodeLISTofFLOAT32( GLConstants.findSize(  pname) );
		return new RawGLrop_ConvolutionParameterfv( GLXRenderOpcode.X_GLrop_ConvolutionParameterfv, length, target, pname, params);
	}

	/**
	 * Writes no count, so cmd.params must hold exactly findSize(pname) floats, or decode on the
	 * other side consumes the wrong number of values.
	 */
	@Override
	public void encode(RawGLrop_ConvolutionParameterfv cmd,
			SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XEncodeBuffer buf) {
		buf.encodeCARD32asInt( cmd.target);
		buf.encodeCARD32asInt( cmd.pname);
		buf.encodeLISTofFLOAT32( cmd.params);
	}
}
