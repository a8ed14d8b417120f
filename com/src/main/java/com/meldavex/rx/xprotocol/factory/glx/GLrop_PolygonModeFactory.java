/*
 * Converts the PolygonMode render command, two CARD32 values (face, then mode), between a
 * RawGLrop_PolygonMode and plain bytes through readBody and writeBody, or the compressed stream
 * through decode and encode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonMode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PolygonMode.class)
public final class GLrop_PolygonModeFactory implements IRenderCmdFactory<RawGLrop_PolygonMode>
{
    /**
     * Shared, stateless instance.
     */
    public static final GLrop_PolygonModeFactory instance = new GLrop_PolygonModeFactory();

	/**
	 * Reads an 8-byte body. Both fields have the same type, so the face-then-mode order is the
	 * only thing telling them apart.
	 */
	public RawGLrop_PolygonMode readBody(final int length, final XByteBuffer buffer)
	{
		final int face = buffer.getCARD32asInt();
		final int mode = buffer.getCARD32asInt();
		return new RawGLrop_PolygonMode(GLXRenderOpcode.X_GLrop_PolygonMode,length,face,mode);
	}

	/**
	 * Keeps face before mode. Swapping these lines would still produce a well-formed body, but
	 * face and mode would be silently exchanged.
	 */
	public void writeBody(final RawGLrop_PolygonMode command, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(command.face);
		buffer.putCARD32asInt(command.mode);
	}

	/**
	 * Must decode in the order encode writes, face and then mode.
	 */
	public RawGLrop_PolygonMode decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int face = buffer.decodeCARD32asInt();
		final int mode = buffer.decodeCARD32asInt();
		return new RawGLrop_PolygonMode(GLXRenderOpcode.X_GLrop_PolygonMode,length,face,mode);
	}

	public void encode(final RawGLrop_PolygonMode command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.face);
		buffer.encodeCARD32asInt(command.mode);
	}

}
