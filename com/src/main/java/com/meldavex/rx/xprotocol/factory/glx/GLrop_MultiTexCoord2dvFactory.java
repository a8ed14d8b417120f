/*
 * Converts a GLX render command that holds two doubles followed by a CARD32 target, both between
 * raw bytes and a parsed object and between that object and the compressed stream. The raw read
 * fills a fresh two-element array, while decode asks the compressed buffer for exactly two values.
 * Both the raw pair and the compressed pair put the list before the target.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord2dv.class)
public final class GLrop_MultiTexCoord2dvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord2dv> {
	
	/**
	 * The factory holds no state, so one instance is shared.
	 */
	public static final GLrop_MultiTexCoord2dvFactory instance = new GLrop_MultiTexCoord2dvFactory();
	
	@Override
	public RawGLrop_MultiTexCoord2dv readBody(int length, XByteBuffer buf) {
		double[] v = new double[2]; 
		// The array's length of two sets how many doubles are read: 2 × 8 = 16 bytes, then 4 for
		// the target, 20 bytes in all.
		buf.getLISTofFLOAT64(v);
		
		int target = buf.getCARD32asInt();
		return new RawGLrop_MultiTexCoord2dv(GLXRenderOpcode.X_GLrop_MultiTexCoord2dv, length, v, target);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord2dv cmd, XByteBuffer buf) {
		buf.putLISTofFLOAT64(cmd.v);
		buf.putCARD32asInt(cmd.target);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord2dv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {

		// The count is fixed at two, so encode must receive a cmd.v of exactly two elements for
		// decode to stay aligned with it.
		double[] v = decodeBuffer.decodeLISTofFLOAT64(2);
		int target = decodeBuffer.decodeCARD32asInt();
  	
		return new RawGLrop_MultiTexCoord2dv(GLXRenderOpcode.X_GLrop_MultiTexCoord2dv, length, v, target);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord2dv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		encodeBuffer.encodeLISTofFLOAT64(cmd.v);
		encodeBuffer.encodeCARD32asInt(cmd.target);
		return;
	}
}
