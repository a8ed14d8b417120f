/*
 * Converts the body of a DepthFunc render command, a single 32-bit comparison function value,
 * between its wire form and a RawGLrop_DepthFunc object. readBody and writeBody use a plain
 * XByteBuffer, and decode and encode use the compressor's XDecodeBuffer and XEncodeBuffer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DepthFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_DepthFunc.class)
public final class GLrop_DepthFuncFactory implements IRenderCmdFactory<RawGLrop_DepthFunc> {

	/**
	 * Single shared instance. The class holds no per-object state.
	 */
	public static final GLrop_DepthFuncFactory instance = new GLrop_DepthFuncFactory();

    @Override
	public RawGLrop_DepthFunc readBody(int length, XByteBuffer bb) {
		// The func value is read as CARD32, so both write paths use the CARD32 variant to return
		// the same bits.
		int func = bb.getCARD32asInt();

		// The opcode is fixed by this factory, and length is stored as received.
		return new RawGLrop_DepthFunc(
		GLXRenderOpcode.X_GLrop_DepthFunc,
		length,
		func );
	}

    @Override
	public void writeBody(RawGLrop_DepthFunc cmd, XByteBuffer bb) {
		bb.putCARD32asInt(cmd.func);

	}

    /**
     * Reads the one field readBody reads, from the compressor's decode buffer instead.
     */
    @Override
	public RawGLrop_DepthFunc decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int func = bb.decodeCARD32asInt();

		return new RawGLrop_DepthFunc(
		GLXRenderOpcode.X_GLrop_DepthFunc,
		length,
		func );
	}

    @Override
	public void encode(RawGLrop_DepthFunc cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		bb.encodeCARD32asInt(cmd.func);

	}
}
