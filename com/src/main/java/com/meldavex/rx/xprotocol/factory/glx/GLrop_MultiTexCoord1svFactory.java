/*
 * Converts a GLX render command that holds a CARD32 target and one 16-bit value, both between raw
 * bytes and a parsed object and between that object and the compressed stream. In the raw form the
 * short is followed by two padding bytes. The parsed object and the compressed form leave those
 * bytes out. Each reader must mirror its writer's field order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord1sv.class)
public final class GLrop_MultiTexCoord1svFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord1sv> {
	
	/**
	 * A stateless singleton that is shared by all callers.
	 */
	public static final GLrop_MultiTexCoord1svFactory instance = new GLrop_MultiTexCoord1svFactory();
	
	@Override
	public RawGLrop_MultiTexCoord1sv readBody(int length, XByteBuffer buf) {
		int target = buf.getCARD32asInt();
		short v = buf.getINT16();
		// The two pad bytes bring the body to 4 + 2 + 2 = 8 bytes, a multiple of four; they are
		// skipped and not kept in the object.
		buf.skipPAD8(2);
		return new RawGLrop_MultiTexCoord1sv(GLXRenderOpcode.X_GLrop_MultiTexCoord1sv, length, target, v);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord1sv cmd, XByteBuffer buf) {
		buf.putCARD32asInt(cmd.target);
		buf.putINT16(cmd.v);
		// These must match the two bytes that readBody skips, or the written body would be two
		// bytes shorter than the layout readBody expects.
		buf.putPAD8(2);
	}
	
	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord1sv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) {
			
		int target = decodeBuffer.decodeCARD32asInt();
		// The compressed form carries no padding, so decode reads only the target and the short,
		// just as encode writes them.
		short v = decodeBuffer.decodeINT16();
		
		return new RawGLrop_MultiTexCoord1sv(GLXRenderOpcode.X_GLrop_MultiTexCoord1sv, length, target, v);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord1sv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
		encodeBuffer.encodeCARD32asInt(cmd.target);
		encodeBuffer.encodeINT16(cmd.v);
		return;
	}
}
