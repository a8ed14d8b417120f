/*
 * Converts the PointParameterfARB render command, a CARD32 pname followed by one FLOAT32 param,
 * between a RawGLrop_PointParameterfARB object and two wire forms. readBody and writeBody handle
 * plain bytes in an XByteBuffer, and decode and encode handle the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterfARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointParameterfARB.class)
public final class GLrop_PointParameterfARBFactory implements IRenderCmdFactory<RawGLrop_PointParameterfARB>
{
    /**
     * One shared instance serves every command, since the class keeps no fields.
     */
    public static final GLrop_PointParameterfARBFactory instance = new GLrop_PointParameterfARBFactory();

	/**
	 * Consumes an 8-byte body, 4 bytes of pname and then 4 bytes of param. The opcode is fixed
	 * here rather than read, and length is stored exactly as passed.
	 */
	public RawGLrop_PointParameterfARB readBody(final int length, final XByteBuffer buffer)
	{
		final int pname = buffer.getCARD32asInt();
		final float param = buffer.getFLOAT32();
		return new RawGLrop_PointParameterfARB(GLXRenderOpcode.X_GLrop_PointParameterfARB,length,pname,param);
	}

	/**
	 * Writes pname first, in the order readBody reads; swapping the two writes would make the
	 * reader take the float bits as pname.
	 */
	public void writeBody(final RawGLrop_PointParameterfARB command, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(command.pname);
		buffer.putFLOAT32(command.param);
	}

	public RawGLrop_PointParameterfARB decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int pname = buffer.decodeCARD32asInt();
		final float param = buffer.decodeFLOAT32();
		return new RawGLrop_PointParameterfARB(GLXRenderOpcode.X_GLrop_PointParameterfARB,length,pname,param);
	}

	/**
	 * Writes the fields in the order decode reads them back, so each decode call consumes exactly
	 * what encode produced for the same command.
	 */
	public void encode(final RawGLrop_PointParameterfARB command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeFLOAT32(command.param);
	}

}
