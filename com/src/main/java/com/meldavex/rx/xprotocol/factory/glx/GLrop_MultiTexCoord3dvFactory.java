/*
 * Converts a GLX render command that holds three doubles followed by a CARD32 target, both between
 * raw bytes and a parsed object and between that object and the compressed stream. The raw read
 * fills a fresh three-element array, and decode requests exactly three values. Both the raw pair
 * and the compressed pair handle the list before the target, and each reader must mirror its
 * writer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord3dv.class)
public final class GLrop_MultiTexCoord3dvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord3dv> 
{
	/**
	 * The factory keeps no state, so one instance is shared.
	 */
	public static final GLrop_MultiTexCoord3dvFactory instance = new GLrop_MultiTexCoord3dvFactory();
	
	@Override
	public RawGLrop_MultiTexCoord3dv readBody(int length, XByteBuffer buf) 
	{
		double[] v = new double[3]; 
		// The array length of three fixes the read at 3 × 8 = 24 bytes; with the 4-byte target the
		// body is 28 bytes.
		buf.getLISTofFLOAT64(v);  
		
		int target = buf.getCARD32asInt();
			
		return new RawGLrop_MultiTexCoord3dv(GLXRenderOpcode.X_GLrop_MultiTexCoord3dv, length, v, target);
	}

	@Override
	public void writeBody(RawGLrop_MultiTexCoord3dv cmd, XByteBuffer buf) 
	{
		buf.putLISTofFLOAT64(cmd.v);
		buf.putCARD32asInt(cmd.target);
	}

	//================================================================
	// Compression
	//================================================================
	@Override
	public RawGLrop_MultiTexCoord3dv decode(int length, SequenceNumberQueueEntry seqNumCache, 
		RequestCache requestCache, XDecodeBuffer decodeBuffer) 
	{
		// The fixed count of three means encode must be given exactly three doubles, or the target
		// would be decoded from the wrong position.
		double[] v = decodeBuffer.decodeLISTofFLOAT64(3);  
		int target = decodeBuffer.decodeCARD32asInt();
  	
		return new RawGLrop_MultiTexCoord3dv(GLXRenderOpcode.X_GLrop_MultiTexCoord3dv, length, v, target);
	}

	@Override
	public void encode(RawGLrop_MultiTexCoord3dv cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer)
	{
		encodeBuffer.encodeLISTofFLOAT64(cmd.v);
		encodeBuffer.encodeCARD32asInt(cmd.target);
		return;
	}

}
