/*
 * Converts the PointParameterfvARB render command between a RawGLrop_PointParameterfvARB and raw
 * or compressed form. The command is a CARD32 pname followed by FLOAT32 values, and their count is
 * not sent but comes from GLConstants.findSize(pname). That is why every path handles pname before
 * the list.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterfvARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointParameterfvARB.class)
public final class GLrop_PointParameterfvARBFactory implements IRenderCmdFactory<RawGLrop_PointParameterfvARB>
{
    /**
     * Single stateless instance shared by all callers.
     */
    public static final GLrop_PointParameterfvARBFactory instance = new GLrop_PointParameterfvARBFactory();

	public RawGLrop_PointParameterfvARB readBody(final int length, final XByteBuffer buffer)
	{
		// pname has to come first because it fixes how many floats follow. For example, a size of
		// 3 gives a body of 4 + 3 * 4 = 16 bytes.
		final int pname = buffer.getCARD32asInt();
		final float[] params = new float[GLConstants.findSize(pname)];
		buffer.getLISTofFLOAT32(params);
		return new RawGLrop_PointParameterfvARB(GLXRenderOpcode.X_GLrop_PointParameterfvARB,length,pname,params);
	}

	/**
	 * The reader sizes the list from pname alone, so command.params must hold exactly
	 * findSize(pname) floats or later fields fall out of step.
	 */
	public void writeBody(final RawGLrop_PointParameterfvARB command, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(command.pname);
		buffer.putLISTofFLOAT32(command.params);
	}

	public RawGLrop_PointParameterfvARB decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int pname = buffer.decodeCARD32asInt();
		// The list length comes from pname, as in readBody, so decode and encode agree only while
		// findSize returns the same count on both sides.
		final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
		return new RawGLrop_PointParameterfvARB(GLXRenderOpcode.X_GLrop_PointParameterfvARB,length,pname,params);
	}

	public void encode(final RawGLrop_PointParameterfvARB command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeLISTofFLOAT32(command.params);
	}

}
