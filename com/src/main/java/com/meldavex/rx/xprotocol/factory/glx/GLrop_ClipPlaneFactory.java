/*
 * Translates the clip-plane GLX render command between bytes and RawGLrop_ClipPlane. readBody and
 * writeBody use the plain XByteBuffer layout, while decode and encode use the compressed
 * XDecodeBuffer and XEncodeBuffer stream. Both pairs keep one field order: the four-double
 * equation comes before the CARD32 plane.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClipPlane;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClipPlane.class)
public final class GLrop_ClipPlaneFactory implements IRenderCmdFactory<RawGLrop_ClipPlane>
{
	/**
	 * The class keeps no state, so this one shared instance serves all callers.
	 */
	public static final GLrop_ClipPlaneFactory instance = new GLrop_ClipPlaneFactory();
	
	public RawGLrop_ClipPlane readBody(final int length, final XByteBuffer buffer)
	{
		// Four 8-byte doubles plus the 4-byte plane make a 36-byte body. The length argument is
		// stored on the command as received.
		double[] equation = new double[4];
		buffer.getLISTofFLOAT64(equation);
		final int plane = buffer.getCARD32asInt();
		return new RawGLrop_ClipPlane(GLXRenderOpcode.X_GLrop_ClipPlane, length, equation, plane);
	}

	public void writeBody(final RawGLrop_ClipPlane command, final XByteBuffer buffer)
	{
		buffer.putLISTofFLOAT64(command.equation);
		buffer.putCARD32asInt(command.plane);
	}
	
	public RawGLrop_ClipPlane decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// Decoding reads back exactly four values, so command.equation must hold four for encode
		// and decode to stay in step.
		double[] equation = buffer.decodeLISTofFLOAT64(4);
		final int plane = buffer.decodeCARD32asInt();
		return new RawGLrop_ClipPlane(GLXRenderOpcode.X_GLrop_ClipPlane, length, equation, plane);
	}
	
	public void encode(final RawGLrop_ClipPlane command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofFLOAT64(command.equation);
		buffer.encodeCARD32asInt(command.plane);
	}
}
