/*
 * Converts the ReadBuffer GLX render command between its body, a single unsigned 32-bit mode, and
 * a RawGLrop_ReadBuffer object. readBody and writeBody work on the plain byte buffer, while decode
 * and encode work on the compressor's buffers. Both readers stamp the fixed ReadBuffer opcode and
 * pass the caller's length through unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ReadBuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_ReadBuffer.class)
public final class GLrop_ReadBufferFactory implements IRenderCmdFactory<RawGLrop_ReadBuffer> 
{

    // Shared instance; the class keeps no fields, so one object can be reused for every
    // conversion.
    public static final GLrop_ReadBufferFactory instance = new GLrop_ReadBufferFactory ();

	@Override
	public RawGLrop_ReadBuffer readBody (int length, XByteBuffer buffer) 
	{
        final int mode = buffer.getCARD32asInt ();

		return new RawGLrop_ReadBuffer (GLXRenderOpcode.X_GLrop_ReadBuffer, length, mode);
	}

	@Override
	public void writeBody (RawGLrop_ReadBuffer cmd, XByteBuffer buffer) 
	{
        // Writes the mode into the same 32-bit slot readBody takes it from, so reading a body and
        // writing it back gives the same four bytes.
        buffer.putCARD32asInt (cmd.mode);
	}

	@Override
	public RawGLrop_ReadBuffer decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        final int mode = decodeBuffer.decodeCARD32asInt ();

		return new RawGLrop_ReadBuffer (GLXRenderOpcode.X_GLrop_ReadBuffer, length, mode);
	}

	@Override
	public void encode (RawGLrop_ReadBuffer cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeCARD32asInt (cmd.mode);
	}

}
