/*
 * Converts the integer-vector color-table parameter render command between raw bytes and the
 * compressed stream, producing RawGLrop_ColorTableParameteriv objects. Each method handles target,
 * then pname, then an int array. readBody and decode size the array with
 * GLConstants.findSize(pname), and the request length only passes through into the command. The
 * writing side emits the command's array as it is, so that array's size must equal findSize(pname)
 * or the next field is misread.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorTableParameteriv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation ties this factory to RawGLrop_ColorTableParameteriv; with no per-request state,
 * one shared instance serves every call.
 */
@GLXRenderFactory(RawGLrop_ColorTableParameteriv.class)
public final class GLrop_ColorTableParameterivFactory implements IRenderCmdFactory<RawGLrop_ColorTableParameteriv> {
	// ================================================================================
	public static final GLrop_ColorTableParameterivFactory	instance	= new GLrop_ColorTableParameterivFactory();
	
	// ================================================================================
	// --> DECL: public RawGLrop_ColorTableParameteriv readBody(int length, XByteBuffer buffer)
	/**
	 GLrop_ColorTableParameteriv:
	 __0 4 GLenum target (XEnum)
	 __4 4 GLenum pname (XEnum)
	 __8 INT32 params[GLConstants.findSize(pname)]
	 
	 */
	@Override
	public RawGLrop_ColorTableParameteriv readBody(final int length, final XByteBuffer buffer) {
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();
		// The element count comes from pname alone. If findSize gives 2, eight bytes of INT32
		// values follow the 8-byte prefix, whatever length says.
		int[] params = new int[GLConstants.findSize(pname)];
		buffer.getLISTofINT32(params);
		// The opcode is always the SGI parameteriv render opcode, and length is stored unchanged.
		return new RawGLrop_ColorTableParameteriv(GLXRenderOpcode.X_GLrop_ColorTableParameterivSGI, length, target, pname, params);
	}
	
	// <-- DECL: public RawGLrop_ColorTableParameteriv readBody(int length, XByteBuffer
	
	// ================================================================================
	// --> DECL: public void writeBody(RawGLrop_ColorTableParameteriv command, XByteBuffer buffer)
	/**
	 GLrop_ColorTableParameteriv:
	 __0 4 GLenum target (XEnum)
	 __4 4 GLenum pname (XEnum)
	 __8 LISTofINT32(params) 4 * n INT32 params[n]
	 */
	@Override
	public void writeBody(RawGLrop_ColorTableParameteriv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.target);
		buffer.putCARD32asInt(command.pname);
		// Writes params.length integers with no count before them; readBody rebuilds the count
		// from pname.
		buffer.putLISTofINT32(command.params);
	}
	
	// <-- DECL: public void writeBody(RawGLrop_ColorTableParameteriv command, XByteBuffer
	
	// ================================================================================
	// --> DECL: public RawGLrop_ColorTableParameteriv decode(int length,
	@Override
	public RawGLrop_ColorTableParameteriv decode(final int length,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();
		// Sizes the array from pname just as readBody does, so encode must send pname before
		// params.
		int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));
		return new RawGLrop_ColorTableParameteriv(GLXRenderOpcode.X_GLrop_ColorTableParameterivSGI, length, target, pname, params);
	}
	
	// <-- DECL: public RawGLrop_ColorTableParameteriv decode(int length,
	
	
	// ================================================================================
	// --> DECL: public void encode(RawGLrop_ColorTableParameteriv command,
	@Override
	public void encode(final RawGLrop_ColorTableParameteriv command,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeCARD32asInt(command.pname);
		// Mirrors decode's order exactly; any change here must be made in decode as well, or every
		// later value shifts.
		buffer.encodeLISTofINT32(command.params);
	}
	
	// <-- DECL: public void encode(RawGLrop_ColorTableParameteriv command,
} // class GLrop_ColorTableParameterivFactory
