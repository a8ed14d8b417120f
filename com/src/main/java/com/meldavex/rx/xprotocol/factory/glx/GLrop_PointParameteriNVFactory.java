/*
 * Converts the PointParameteriNV render command, a CARD32 pname followed by a signed INT32 param,
 * between a RawGLrop_PointParameteriNV and raw bytes (readBody, writeBody) or the compressed
 * stream (decode, encode).
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameteriNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointParameteriNV.class)
public final class GLrop_PointParameteriNVFactory implements IRenderCmdFactory<RawGLrop_PointParameteriNV>
{
    /**
     * One shared instance; the factory holds no state.
     */
    public static final GLrop_PointParameteriNVFactory instance = new GLrop_PointParameteriNVFactory();

	/**
	 * Reads an 8-byte body: 4 bytes of pname, then 4 bytes of param read as a signed INT32 rather
	 * than as a float. length passes through unchanged.
	 */
	public RawGLrop_PointParameteriNV readBody(final int length, final XByteBuffer buffer)
	{
		final int pname = buffer.getCARD32asInt();
		final int param = buffer.getINT32();
		return new RawGLrop_PointParameteriNV(GLXRenderOpcode.X_GLrop_PointParameteriNV,length,pname,param);
	}

	/**
	 * Writes the fields in readBody's order, pname then param.
	 */
	public void writeBody(final RawGLrop_PointParameteriNV command, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(command.pname);
		buffer.putINT32(command.param);
	}

	/**
	 * Mirrors readBody on the compressed stream, and its field order must match encode, which
	 * writes pname before param.
	 */
	public RawGLrop_PointParameteriNV decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int pname = buffer.decodeCARD32asInt();
		final int param = buffer.decodeINT32();
		return new RawGLrop_PointParameteriNV(GLXRenderOpcode.X_GLrop_PointParameteriNV,length,pname,param);
	}

	public void encode(final RawGLrop_PointParameteriNV command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeINT32(command.param);
	}

}
