/*
 * Maps the PointParameterfv render command to and from RawGLrop_PointParameterfv, both as plain
 * bytes and through the compressed stream. The body is a CARD32 pname and then a FLOAT32 list with
 * no count field. Its length is GLConstants.findSize(pname), which ties the list size to the pname
 * read just before it.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointParameterfv.class)
public final class GLrop_PointParameterfvFactory implements IRenderCmdFactory<RawGLrop_PointParameterfv>
{
    /**
     * Shared, field-free instance.
     */
    public static final GLrop_PointParameterfvFactory instance = new GLrop_PointParameterfvFactory();

	public RawGLrop_PointParameterfv readBody(final int length, final XByteBuffer buffer)
	{
		final int pname = buffer.getCARD32asInt();
		// The array is sized before reading, and getLISTofFLOAT32 fills it. With a count of 1 the
		// whole body is 8 bytes: pname plus one float.
		final float[] params = new float[GLConstants.findSize(pname)];
		buffer.getLISTofFLOAT32(params);
		return new RawGLrop_PointParameterfv(GLXRenderOpcode.X_GLrop_PointParameterfv,length,pname,params);
	}

	/**
	 * The list is written as is, with no count, so its length must equal findSize(command.pname)
	 * for readBody to consume the right number of bytes.
	 */
	public void writeBody(final RawGLrop_PointParameterfv command, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(command.pname);
		buffer.putLISTofFLOAT32(command.params);
	}

	public RawGLrop_PointParameterfv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int pname = buffer.decodeCARD32asInt();
		// Sized from the just-decoded pname; encode must have written pname first for this to
		// work.
		final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
		return new RawGLrop_PointParameterfv(GLXRenderOpcode.X_GLrop_PointParameterfv,length,pname,params);
	}

	public void encode(final RawGLrop_PointParameterfv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeLISTofFLOAT32(command.params);
	}

}
