/*
 * Converts the PolygonOffset render command, a FLOAT32 factor followed by a FLOAT32 units, between
 * a RawGLrop_PolygonOffset and plain bytes or the compressed XDecodeBuffer/XEncodeBuffer stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonOffset;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PolygonOffset.class)
public final class GLrop_PolygonOffsetFactory implements IRenderCmdFactory<RawGLrop_PolygonOffset>
{
    /**
     * Shared instance; no state is carried between commands.
     */
    public static final GLrop_PolygonOffsetFactory instance = new GLrop_PolygonOffsetFactory();

	/**
	 * Consumes 8 bytes: 4 for factor, then 4 for units. The opcode is fixed here, and length is
	 * not compared with the bytes read.
	 */
	public RawGLrop_PolygonOffset readBody(final int length, final XByteBuffer buffer)
	{
		final float factor = buffer.getFLOAT32();
		final float units = buffer.getFLOAT32();
		return new RawGLrop_PolygonOffset(GLXRenderOpcode.X_GLrop_PolygonOffset,length,factor,units);
	}

	/**
	 * The order must mirror readBody. Since both fields are floats, an order mismatch would swap
	 * the values without any parse error.
	 */
	public void writeBody(final RawGLrop_PolygonOffset command, final XByteBuffer buffer)
	{
		buffer.putFLOAT32(command.factor);
		buffer.putFLOAT32(command.units);
	}

	public RawGLrop_PolygonOffset decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final float factor = buffer.decodeFLOAT32();
		final float units = buffer.decodeFLOAT32();
		return new RawGLrop_PolygonOffset(GLXRenderOpcode.X_GLrop_PolygonOffset,length,factor,units);
	}

	/**
	 * Writes factor before units so that decode, which reads in that order, gets each value back
	 * in its own field.
	 */
	public void encode(final RawGLrop_PolygonOffset command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeFLOAT32(command.factor);
		buffer.encodeFLOAT32(command.units);
	}

}
