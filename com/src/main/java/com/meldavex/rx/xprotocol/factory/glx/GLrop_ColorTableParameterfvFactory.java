/*
 * Converts the float-vector color-table parameter render command between its raw byte form and the
 * compressed stream, producing RawGLrop_ColorTableParameterfv objects. Each of the four methods
 * handles target, then pname, then a float array. readBody and decode size that array from pname
 * through GLConstants.findSize, and they only carry the request length into the command. writeBody
 * and encode emit whatever array the command holds, so its size must match findSize(pname) for a
 * reader to stay in step.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorTableParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation ties this factory to RawGLrop_ColorTableParameterfv; with no per-request fields,
 * one shared instance serves all calls.
 */
@GLXRenderFactory(RawGLrop_ColorTableParameterfv.class)
public final class GLrop_ColorTableParameterfvFactory implements IRenderCmdFactory<RawGLrop_ColorTableParameterfv> {
	// ================================================================================
	public static final GLrop_ColorTableParameterfvFactory	instance	= new GLrop_ColorTableParameterfvFactory();
	
	// ================================================================================
	// --> DECL: public RawGLrop_ColorTableParameterfv readBody(int length, XByteBuffer buffer)
	/**
	 GLrop_ColorTableParameterfv:
	 __0 4 GLenum target (XEnum)
	 __4 4 GLenum pname (XEnum)
	 __8 FLOAT32 params[GLConstants.findSize(pname)]
	 
	 */
	@Override
	public RawGLrop_ColorTableParameterfv readBody(final int length, final XByteBuffer buffer) {
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		// The number of floats depends only on pname. If findSize gives 4, sixteen bytes are read
		// after the 8-byte prefix, and the length argument plays no part.
		float[] params = new float[GLConstants.findSize(pname)];
		buffer.getLISTofFLOAT32(params);
		// The opcode is fixed to the SGI parameterfv render opcode, and length is stored
		// unchanged.
		return new RawGLrop_ColorTableParameterfv(GLXRenderOpcode.X_GLrop_ColorTableParameterfvSGI, length, target, pname, params);
	}
	
	// <-- DECL: public RawGLrop_ColorTableParameterfv readBody(int length, XByteBuffer
	
	// ================================================================================
	// --> DECL: public void writeBody(RawGLrop_ColorTableParameterfv command, XByteBuffer buffer)
	/**
	 GLrop_ColorTableParameterfv:
	 __0 4 GLenum target (XEnum)
	 __4 4 GLenum pname (XEnum)
	 __8 LISTofFLOAT32(params) 4 * n FLOAT32 params[n]
	 */
	@Override
	public void writeBody(RawGLrop_ColorTableParameterfv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.target);
		buffer.putCARD32asInt(command.pname);
		// Writes params.length floats with no count in front, so a reader must derive the same
		// count from pname.
		buffer.putLISTofFLOAT32(command.params);
	}
	
	// <-- DECL: public void writeBody(RawGLrop_ColorTableParameterfv command, XByteBuffer
	
	// ================================================================================
	// --> DECL: public RawGLrop_ColorTableParameterfv decode(int length,
	@Override
	public RawGLrop_ColorTableParameterfv decode(final int length,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		// decode uses the same pname-based count as readBody, so pname has to arrive before
		// params.
		float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
		return new RawGLrop_ColorTableParameterfv(GLXRenderOpcode.X_GLrop_ColorTableParameterfvSGI, length, target, pname, params);
	}
	
	// <-- DECL: public RawGLrop_ColorTableParameterfv decode(int length,
	
	
	// ================================================================================
	// --> DECL: public void encode(RawGLrop_ColorTableParameterfv command,
	@Override
	public void encode(final RawGLrop_ColorTableParameterfv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeCARD32asInt(command.pname);
		// The order target, pname, params mirrors decode. Moving params earlier would leave decode
		// without pname to size the array.
		buffer.encodeLISTofFLOAT32(command.params);
	}
	
	// <-- DECL: public void encode(RawGLrop_ColorTableParameterfv command,
} // class GLrop_ColorTableParameterfvFactory
