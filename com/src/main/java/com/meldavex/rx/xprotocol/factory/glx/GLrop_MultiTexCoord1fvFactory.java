/*
 * Converts a GLX render command that holds a CARD32 target and one float, both between raw bytes
 * and a parsed object and between that object and the compressed stream. Here the target comes
 * before the value, which is the reverse of the double variant. The raw read, raw write, decode
 * and encode all keep this order, and each reader must mirror its writer exactly.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord1fv.class)
public final class GLrop_MultiTexCoord1fvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord1fv> {

	/**
	 * One shared instance is enough because the factory keeps no other fields.
	 */
	public static final GLrop_MultiTexCoord1fvFactory instance = new GLrop_MultiTexCoord1fvFactory();
	
	@Override
	public RawGLrop_MultiTexCoord1fv readBody(int length, XByteBuffer buf) {
		int target = buf.getCARD32asInt();
		// The body is 8 bytes: 4 for the target, then 4 for the float.
		float v = buf.getFLOAT32();
		return new RawGLrop_MultiTexCoord1fv(GLXRenderOpcode.X_GLrop_MultiTexCoord1fv, length, target, v);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord1fv cmd, XByteBuffer buf) {
		buf.putCARD32asInt(cmd.target);
		buf.putFLOAT32(cmd.v);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord1fv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {
		int target = decodeBuffer.decodeCARD32asInt(); 
		float v = decodeBuffer.decodeFLOAT32();
		
		return new RawGLrop_MultiTexCoord1fv(GLXRenderOpcode.X_GLrop_MultiTexCoord1fv, length, target, v);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord1fv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		// The order must match decode: the target first, then the float.
		encodeBuffer.encodeCARD32asInt(cmd.target);
		encodeBuffer.encodeFLOAT32(cmd.v);
		return;
	}
}
