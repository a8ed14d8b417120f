/*
 * Converts the multisample RenderbufferStorage GLX render command between its five-field body and
 * a RawGLrop_RenderbufferStorageMultisample object. Unlike the plain storage command, the fields
 * sit flat on the command, and the sample count comes second, between target and internal format.
 * readBody and writeBody handle the plain byte form, while decode and encode handle the compressed
 * form. Each writer must follow its reader's order: target, samples, internal format, width,
 * height. Both readers tag the command with the same EXT opcode constant.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RenderbufferStorageMultisample;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_RenderbufferStorageMultisample.class)
public final class GLrop_RenderbufferStorageMultisampleFactory implements IRenderCmdFactory<RawGLrop_RenderbufferStorageMultisample> 
{

    public static final GLrop_RenderbufferStorageMultisampleFactory instance = new GLrop_RenderbufferStorageMultisampleFactory ();

	@Override
	public RawGLrop_RenderbufferStorageMultisample readBody (int length, XByteBuffer buffer) 
	{
        // Target and internal format are read as unsigned 32-bit values into ints, while samples,
        // width and height are read as signed 32-bit values.
        final int target = buffer.getCARD32asInt ();
        final int samples = buffer.getINT32 ();
        final int internalformat = buffer.getCARD32asInt ();
        final int w = buffer.getINT32 ();
        final int h = buffer.getINT32 ();

		return new RawGLrop_RenderbufferStorageMultisample (GLXRenderOpcode.X_GLrop_RenderbufferStorageMultisampleEXT, length, target, samples, internalformat, w, h);
	}

	@Override
	public void writeBody (RawGLrop_RenderbufferStorageMultisample cmd, XByteBuffer buffer) 
	{
        // The order must match readBody exactly. Swapping samples and internalformat would still
        // give a 20-byte body, but the other side would read each value into the wrong field.
        buffer.putCARD32asInt (cmd.target);
        buffer.putINT32 (cmd.samples);
        buffer.putCARD32asInt (cmd.internalformat);
        buffer.putINT32 (cmd.w);
        buffer.putINT32 (cmd.h);
	}

	@Override
	public RawGLrop_RenderbufferStorageMultisample decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        final int target = decodeBuffer.decodeCARD32asInt ();
        final int samples = decodeBuffer.decodeINT32 ();
        final int internalformat = decodeBuffer.decodeCARD32asInt ();
        final int w = decodeBuffer.decodeINT32 ();
        final int h = decodeBuffer.decodeINT32 ();

		return new RawGLrop_RenderbufferStorageMultisample (GLXRenderOpcode.X_GLrop_RenderbufferStorageMultisampleEXT, length, target, samples, internalformat, w, h);
	}

	@Override
	public void encode (RawGLrop_RenderbufferStorageMultisample cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        // Uses the same field order and signedness as decode, so each encoded command decodes back
        // to the same five values.
        encodeBuffer.encodeCARD32asInt (cmd.target);
        encodeBuffer.encodeINT32 (cmd.samples);
        encodeBuffer.encodeCARD32asInt (cmd.internalformat);
        encodeBuffer.encodeINT32 (cmd.w);
        encodeBuffer.encodeINT32 (cmd.h);
	}

}
