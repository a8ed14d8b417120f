/*
 * Converts the GLX ConvolutionParameteriv render command between wire bytes and a
 * RawGLrop_ConvolutionParameteriv, laid out as target, pname, then a list of 32-bit ints. readBody
 * and decode take the list size from GLConstants.findSize(pname), not from the command length.
 * writeBody and encode write cmd.params without any count.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameteriv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * A factory class with methods to encode/decode glx rendering commands.
 *
 */
@GLXRenderFactory(RawGLrop_ConvolutionParameteriv.class)
public final class GLrop_ConvolutionParameterivFactory  implements IRenderCmdFactory<RawGLrop_ConvolutionParameteriv> {

	/**
	 * Shared instance; the class has no instance fields.
	 */
	public static final GLrop_ConvolutionParameterivFactory instance = new GLrop_ConvolutionParameterivFactory();

	@Override
	public RawGLrop_ConvolutionParameteriv readBody(int length , XByteBuffer buf) {
		int /*0*/ target = buf.getCARD32asInt();
		int /*4*/ pname = buf.getCARD32asInt();
		// The int count is derived from pname, which is why pname must be read before the list.
		int /*8*/[] params = new int[GLConstants.findSize(pname)];
		buf.getLISTofINT32( params );
		return new RawGLrop_ConvolutionParameteriv( GLXRenderOpcode.X_GLrop_ConvolutionParameteriv
				, length, target, pname, params
				);


	}

	@Override
	public void writeBody(RawGLrop_ConvolutionParameteriv cmd,
			XByteBuffer buffer) {
		buffer.putCARD32asInt( cmd.target);
		buffer.putCARD32asInt( cmd.pname);
		buffer.putLISTofINT32( cmd.params);

	}

	@Override
	public RawGLrop_ConvolutionParameteriv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XDecodeBuffer buf) {
		int /*0*/ target = buf.decodeCARD32asInt();
		int /*4*/ pname = buf.decodeCARD32asInt();
		// Sized the same way as in readBody: the compressed reader depends on findSize(pname) for
		// the int count.
		int /*8*/[] params = buf.decodeLISTofINT32( GLConstants.findSize(  pname) );
		return new RawGLrop_ConvolutionParameteriv( GLXRenderOpcode.X_GLrop_ConvolutionParameteriv, length, target, pname, params);
	}

	/**
	 * Writes no count, so cmd.params must contain exactly findSize(pname) ints, or decode on the
	 * other side reads the wrong number of values.
	 */
	@Override
	public void encode(RawGLrop_ConvolutionParameteriv cmd,
			SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XEncodeBuffer buf) {
		buf.encodeCARD32asInt( cmd.target);
		buf.encodeCARD32asInt( cmd.pname);
		buf.encodeLISTofINT32( cmd.params);
	}
}
