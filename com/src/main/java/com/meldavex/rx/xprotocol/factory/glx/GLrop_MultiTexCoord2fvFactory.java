/*
 * Converts a GLX render command that holds a CARD32 target followed by two floats, both between
 * raw bytes and a parsed object and between that object and the compressed stream. In every path
 * the target is handled before the list. The raw read sizes the list by allocating a two-element
 * array, and decode passes an explicit count of two. Each writer must mirror its reader.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord2fv.class)
public final class GLrop_MultiTexCoord2fvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord2fv> {
	
	/**
	 * A stateless singleton that is shared by every caller.
	 */
	public static final GLrop_MultiTexCoord2fvFactory instance = new GLrop_MultiTexCoord2fvFactory();
	
	@Override
	public RawGLrop_MultiTexCoord2fv readBody(int length, XByteBuffer buf) {
		int target = buf.getCARD32asInt();
		float[] v = new float[2]; 
		
		// The array of two fixes the read at 2 × 4 = 8 bytes, so the body is 4 + 8 = 12 bytes.
		buf.getLISTofFLOAT32(v);
		return new RawGLrop_MultiTexCoord2fv(GLXRenderOpcode.X_GLrop_MultiTexCoord2fv, length, target, v);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord2fv cmd, XByteBuffer buf) {
		buf.putCARD32asInt(cmd.target);
		buf.putLISTofFLOAT32(cmd.v);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord2fv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {
			
		int target = decodeBuffer.decodeCARD32asInt();
		// The fixed count of two means encode must be given exactly two floats, or the compressed
		// stream falls out of step.
		float[] v = decodeBuffer.decodeLISTofFLOAT32(2);
		
		return new RawGLrop_MultiTexCoord2fv(GLXRenderOpcode.X_GLrop_MultiTexCoord2fv, length, target, v);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord2fv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		encodeBuffer.encodeCARD32asInt(cmd.target);
		encodeBuffer.encodeLISTofFLOAT32(cmd.v);
		return;
	}
}
