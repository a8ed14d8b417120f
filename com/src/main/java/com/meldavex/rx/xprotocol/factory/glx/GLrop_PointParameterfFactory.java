/*
 * Turns the PointParameterf render command, a CARD32 pname and then a FLOAT32 param, into a
 * RawGLrop_PointParameterf and back. It works either on raw bytes through readBody and writeBody
 * or on the compressed XDecodeBuffer/XEncodeBuffer path through decode and encode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointParameterf.class)
public final class GLrop_PointParameterfFactory implements IRenderCmdFactory<RawGLrop_PointParameterf>
{
    /**
     * Shared instance; nothing is stored between calls.
     */
    public static final GLrop_PointParameterfFactory instance = new GLrop_PointParameterfFactory();

	/**
	 * The body is 4 bytes of pname plus 4 bytes of param, 8 in total. The length argument is kept
	 * as given and is not compared with those 8 bytes.
	 */
	public RawGLrop_PointParameterf readBody(final int length, final XByteBuffer buffer)
	{
		final int pname = buffer.getCARD32asInt();
		final float param = buffer.getFLOAT32();
		return new RawGLrop_PointParameterf(GLXRenderOpcode.X_GLrop_PointParameterf,length,pname,param);
	}

	/**
	 * Must write pname before param to mirror readBody.
	 */
	public void writeBody(final RawGLrop_PointParameterf command, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(command.pname);
		buffer.putFLOAT32(command.param);
	}

	/**
	 * Field order must stay in step with encode, because decode takes the values back in the order
	 * encode wrote them.
	 */
	public RawGLrop_PointParameterf decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int pname = buffer.decodeCARD32asInt();
		final float param = buffer.decodeFLOAT32();
		return new RawGLrop_PointParameterf(GLXRenderOpcode.X_GLrop_PointParameterf,length,pname,param);
	}

	public void encode(final RawGLrop_PointParameterf command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeFLOAT32(command.param);
	}

}
