/*
 * Converts a GLX render command that holds a CARD32 target followed by two 16-bit values, both
 * between raw bytes and a parsed object and between that object and the compressed stream. Unlike
 * the one-value short variant, the raw body here needs no pad bytes. Each reader reads the target
 * and then the list, mirroring its writer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord2sv.class)
public final class GLrop_MultiTexCoord2svFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord2sv> {
	
	/**
	 * A stateless instance that is shared by all callers.
	 */
	public static final GLrop_MultiTexCoord2svFactory instance = new GLrop_MultiTexCoord2svFactory();
	
	@Override
	public RawGLrop_MultiTexCoord2sv readBody(int length, XByteBuffer buf) {
		int target = buf.getCARD32asInt();
		short[] v = new short[2];
		// Two shorts take 2 × 2 = 4 bytes, so the body is 4 + 4 = 8 bytes, already a multiple of
		// four, and no padding is skipped.
		buf.getLISTofINT16(v);  
		return new RawGLrop_MultiTexCoord2sv(GLXRenderOpcode.X_GLrop_MultiTexCoord2sv, length, target, v);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord2sv cmd, XByteBuffer buf) {
		buf.putCARD32asInt(cmd.target);
		buf.putLISTofINT16(cmd.v);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord2sv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {

		int target = decodeBuffer.decodeCARD32asInt();
		// The count of two must agree with the length of cmd.v that encode writes.
		short[] v = decodeBuffer.decodeLISTofINT16(2);
  	
		return new RawGLrop_MultiTexCoord2sv(GLXRenderOpcode.X_GLrop_MultiTexCoord2sv, length, target, v);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord2sv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		encodeBuffer.encodeCARD32asInt(cmd.target);
		encodeBuffer.encodeLISTofINT16(cmd.v);
		return;
	}
}
