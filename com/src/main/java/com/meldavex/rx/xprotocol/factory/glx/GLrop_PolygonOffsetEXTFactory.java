/*
 * Converts the PolygonOffsetEXT render command, two FLOAT32 values (factor, then units), between a
 * RawGLrop_PolygonOffsetEXT and raw bytes (readBody, writeBody) or the compressed stream (decode,
 * encode).
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonOffsetEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PolygonOffsetEXT.class)
public final class GLrop_PolygonOffsetEXTFactory implements IRenderCmdFactory<RawGLrop_PolygonOffsetEXT>
{
    /**
     * One shared instance; the class has no fields.
     */
    public static final GLrop_PolygonOffsetEXTFactory instance = new GLrop_PolygonOffsetEXTFactory();

	/**
	 * The body is 8 bytes, 4 for factor and 4 for units. length is stored as given.
	 */
	public RawGLrop_PolygonOffsetEXT readBody(final int length, final XByteBuffer buffer)
	{
		final float factor = buffer.getFLOAT32();
		final float units = buffer.getFLOAT32();
		return new RawGLrop_PolygonOffsetEXT(GLXRenderOpcode.X_GLrop_PolygonOffsetEXT,length,factor,units);
	}

	/**
	 * Both values are floats, so a swapped write order would not break parsing but would silently
	 * exchange factor and units.
	 */
	public void writeBody(final RawGLrop_PolygonOffsetEXT command, final XByteBuffer buffer)
	{
		buffer.putFLOAT32(command.factor);
		buffer.putFLOAT32(command.units);
	}

	/**
	 * Reads factor and then units, matching the order encode writes.
	 */
	public RawGLrop_PolygonOffsetEXT decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final float factor = buffer.decodeFLOAT32();
		final float units = buffer.decodeFLOAT32();
		return new RawGLrop_PolygonOffsetEXT(GLXRenderOpcode.X_GLrop_PolygonOffsetEXT,length,factor,units);
	}

	public void encode(final RawGLrop_PolygonOffsetEXT command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeFLOAT32(command.factor);
		buffer.encodeFLOAT32(command.units);
	}

}
