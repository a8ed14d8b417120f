/*
 * Converts the PointSize render command, whose body is a single FLOAT32 size, between a
 * RawGLrop_PointSize and raw bytes or the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointSize;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointSize.class)
public final class GLrop_PointSizeFactory implements IRenderCmdFactory<RawGLrop_PointSize>
{
    /**
     * One shared instance; nothing is kept between calls.
     */
    public static final GLrop_PointSizeFactory instance = new GLrop_PointSizeFactory();

	/**
	 * Reads the 4-byte body and fixes the opcode, keeping length as passed without checking it
	 * against those 4 bytes.
	 */
	public RawGLrop_PointSize readBody(final int length, final XByteBuffer buffer)
	{
		final float size = buffer.getFLOAT32();
		return new RawGLrop_PointSize(GLXRenderOpcode.X_GLrop_PointSize,length,size);
	}

	public void writeBody(final RawGLrop_PointSize command, final XByteBuffer buffer)
	{
		buffer.putFLOAT32(command.size);
	}

	/**
	 * Takes one compressed float, the counterpart of encode below.
	 */
	public RawGLrop_PointSize decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final float size = buffer.decodeFLOAT32();
		return new RawGLrop_PointSize(GLXRenderOpcode.X_GLrop_PointSize,length,size);
	}

	/**
	 * Emits only size; the opcode and length are not part of what this method writes.
	 */
	public void encode(final RawGLrop_PointSize command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeFLOAT32(command.size);
	}

}
