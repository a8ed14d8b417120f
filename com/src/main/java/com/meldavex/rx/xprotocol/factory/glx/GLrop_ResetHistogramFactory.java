/*
 * Converts the ResetHistogram GLX render command between its body, a single unsigned 32-bit
 * target, and a RawGLrop_ResetHistogram object. readBody and writeBody handle the plain byte form,
 * while decode and encode handle the compressed form. Both readers stamp the fixed ResetHistogram
 * opcode and pass the caller's length through unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ResetHistogram;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_ResetHistogram.class)
public final class GLrop_ResetHistogramFactory implements IRenderCmdFactory<RawGLrop_ResetHistogram> 
{

    // Shared instance; the class keeps no fields, so one object can be reused for every
    // conversion.
    public static final GLrop_ResetHistogramFactory instance = new GLrop_ResetHistogramFactory ();

	@Override
	public RawGLrop_ResetHistogram readBody (int length, XByteBuffer buffer) 
	{
        final int target = buffer.getCARD32asInt ();

		return new RawGLrop_ResetHistogram (GLXRenderOpcode.X_GLrop_ResetHistogram, length, target);
	}

	@Override
	public void writeBody (RawGLrop_ResetHistogram cmd, XByteBuffer buffer) 
	{
        buffer.putCARD32asInt (cmd.target);
	}

	@Override
	public RawGLrop_ResetHistogram decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        // The compressed path reads the same single field, so a command decoded here is written by
        // writeBody exactly like one built by readBody.
        final int target = decodeBuffer.decodeCARD32asInt ();

		return new RawGLrop_ResetHistogram (GLXRenderOpcode.X_GLrop_ResetHistogram, length, target);
	}

	@Override
	public void encode (RawGLrop_ResetHistogram cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeCARD32asInt (cmd.target);
	}

}
