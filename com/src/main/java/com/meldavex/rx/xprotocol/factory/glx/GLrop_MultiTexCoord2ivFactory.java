/*
 * Converts a GLX render command that holds a CARD32 target followed by two signed 32-bit integers,
 * both between raw bytes and a parsed object and between that object and the compressed stream.
 * The target always leads. The raw read sizes the list with a two-element array, and decode passes
 * a count of two. Every writer must keep its reader's order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord2iv.class)
public final class GLrop_MultiTexCoord2ivFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord2iv> {
	
	/**
	 * The factory keeps no other fields, so this shared instance suffices.
	 */
	public static final GLrop_MultiTexCoord2ivFactory instance = new GLrop_MultiTexCoord2ivFactory();
	
	@Override
	public RawGLrop_MultiTexCoord2iv readBody(int length, XByteBuffer buf) {
		int target = buf.getCARD32asInt();
		int[] v = new int[2]; 
		// Fills both slots: 2 × 4 = 8 bytes after the 4-byte target, 12 bytes in total.
		buf.getLISTofINT32(v);
		return new RawGLrop_MultiTexCoord2iv(GLXRenderOpcode.X_GLrop_MultiTexCoord2iv, length, target, v);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord2iv cmd, XByteBuffer buf) {
		buf.putCARD32asInt(cmd.target);
		buf.putLISTofINT32(cmd.v);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord2iv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {
			
		int target = decodeBuffer.decodeCARD32asInt();
		// The count of two must match the length of cmd.v written by encode, or later fields would
		// be read from the wrong place.
		int[] v = decodeBuffer.decodeLISTofINT32(2);
		
		return new RawGLrop_MultiTexCoord2iv(GLXRenderOpcode.X_GLrop_MultiTexCoord2iv, length, target, v);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord2iv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		encodeBuffer.encodeCARD32asInt(cmd.target);
		encodeBuffer.encodeLISTofINT32(cmd.v);
		return;
	}
}
