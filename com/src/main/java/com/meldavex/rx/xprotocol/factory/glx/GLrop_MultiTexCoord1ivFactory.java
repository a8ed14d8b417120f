/*
 * Converts a GLX render command that holds a CARD32 target and one signed 32-bit integer, both
 * between raw bytes and a parsed object and between that object and the compressed stream. The
 * target is read and written first in every path. The raw pair and the compressed pair must each
 * keep the same field order, or the value and target would be swapped.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord1iv.class)
public final class GLrop_MultiTexCoord1ivFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord1iv> {
	
	/**
	 * The factory has no other fields, so this single instance is shared.
	 */
	public static final GLrop_MultiTexCoord1ivFactory instance = new GLrop_MultiTexCoord1ivFactory();
	
	@Override
	public RawGLrop_MultiTexCoord1iv readBody(int length, XByteBuffer buf) {
		int target = buf.getCARD32asInt();
		// The value is read as signed while the target is read as a CARD32 held in an int; both
		// take 4 bytes, so the body is 8 bytes.
		int v  = buf.getINT32();
		return new RawGLrop_MultiTexCoord1iv(GLXRenderOpcode.X_GLrop_MultiTexCoord1iv, length, target, v);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord1iv cmd, XByteBuffer buf) {
		buf.putCARD32asInt(cmd.target);
		buf.putINT32(cmd.v);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord1iv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {
		int target = decodeBuffer.decodeCARD32asInt();
		int v = decodeBuffer.decodeINT32();
		
		return new RawGLrop_MultiTexCoord1iv(GLXRenderOpcode.X_GLrop_MultiTexCoord1iv, length, target, v);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord1iv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		// Must stay in step with decode, which reads the target and then the INT32.
		encodeBuffer.encodeCARD32asInt(cmd.target);
		encodeBuffer.encodeINT32(cmd.v);
		return;
	}
}
