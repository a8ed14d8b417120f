/*
 * Converts the RequestResidentProgramsNV GLX render command between its body and a
 * RawGLrop_RequestResidentProgramsNV object; the body is a signed count n followed by n 32-bit
 * program names. Both readers check the count against the request length before reading the list,
 * then pass length, n and the list into the command. writeBody and encode write cmd.n and then the
 * whole programs array, so the array length must equal n for the output to read back.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RequestResidentProgramsNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_RequestResidentProgramsNV.class)
public final class GLrop_RequestResidentProgramsNVFactory implements IRenderCmdFactory<RawGLrop_RequestResidentProgramsNV> 
{

    public static final GLrop_RequestResidentProgramsNVFactory instance = new GLrop_RequestResidentProgramsNVFactory ();

	@Override
	public RawGLrop_RequestResidentProgramsNV readBody (int length, XByteBuffer buffer) 
	{
        final int n = buffer.getINT32 ();
        // The check runs before the allocation, because a negative n would make new int[n] throw
        // NegativeArraySizeException, and an oversized n would allocate far more than the request
        // can hold.
        checkCount (n, length);
        final int [] programs = new int [n];
        buffer.getLISTofCARD32asInt (programs);

		return new RawGLrop_RequestResidentProgramsNV (GLXRenderOpcode.X_GLrop_RequestResidentProgramsNV, length, n, programs);
	}

	@Override
	public void writeBody (RawGLrop_RequestResidentProgramsNV cmd, XByteBuffer buffer) 
	{
        // The count is written first so that a reader can size the list before reading it.
        buffer.putINT32 (cmd.n);
        buffer.putLISTofCARD32asInt (cmd.programs);
	}

	@Override
	public RawGLrop_RequestResidentProgramsNV decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        final int n = decodeBuffer.decodeINT32 ();
        checkCount (n, length);
        // The compressed path applies the same bound before the count sets how many entries are
        // decoded.
        final int [] programs = decodeBuffer.decodeLISTofCARD32asInt (n);

		return new RawGLrop_RequestResidentProgramsNV (GLXRenderOpcode.X_GLrop_RequestResidentProgramsNV, length, n, programs);
	}

	@Override
	public void encode (RawGLrop_RequestResidentProgramsNV cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeINT32 (cmd.n);
        encodeBuffer.encodeLISTofCARD32asInt (cmd.programs);
	}

	// Accepts counts from 0 up to length / 4 inclusive, as each program takes four bytes. For example,
	// with length 12, n = 3 passes and n = 4 throws.
	private static void checkCount (int n, int length)
	{
        if (n < 0 || n > length / 4)
        {
            throw new IllegalArgumentException ("Invalid program count " + n + " for request length " + length);
        }
	}

}
