/*
 * Converts a GLX render command that carries one double value and a CARD32 target, both between
 * its raw byte form and a parsed command object and between that object and the compressed stream.
 * readBody and writeBody mirror each other on the raw buffer, and decode and encode mirror each
 * other on the compressed buffer. Each pair must keep the same field order: the double first, then
 * the target.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord1dv.class)
public final class GLrop_MultiTexCoord1dvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord1dv> {
	
	/**
	 * The factory keeps no state besides this field, so this one shared instance can serve every
	 * command of this kind.
	 */
	public static final GLrop_MultiTexCoord1dvFactory instance = new GLrop_MultiTexCoord1dvFactory();
	
	@Override
	public RawGLrop_MultiTexCoord1dv readBody(int length, XByteBuffer buf) {
		// The raw body is 12 bytes: 8 for the double, then 4 for the target.
		double v = buf.getFLOAT64();
		int target = buf.getCARD32asInt();
		return new RawGLrop_MultiTexCoord1dv(GLXRenderOpcode.X_GLrop_MultiTexCoord1dv, length, v, target);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord1dv cmd, XByteBuffer buf) {
		buf.putFLOAT64(cmd.v);
		buf.putCARD32asInt(cmd.target);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord1dv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {

		double v = decodeBuffer.decodeFLOAT64();
		int target = decodeBuffer.decodeCARD32asInt();
		
		return new RawGLrop_MultiTexCoord1dv(GLXRenderOpcode.X_GLrop_MultiTexCoord1dv, length, v, target);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord1dv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		// The order must match decode, which reads the double before the target.
		encodeBuffer.encodeFLOAT64(cmd.v);
		encodeBuffer.encodeCARD32asInt(cmd.target);
		return;
	}
}
