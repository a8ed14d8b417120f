/*
 * Converts the body of a CopyTexSubImage1D render command between its wire form and a
 * RawGLrop_CopyTexSubImage1D object. readBody and writeBody work on a plain XByteBuffer, while
 * decode and encode work on the compressor's XDecodeBuffer and XEncodeBuffer. Both pairs handle
 * the same six 32-bit fields in the same order, target first and width last. A value written by
 * one method of a pair reads back correctly through its partner only while both keep that order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexSubImage1D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_CopyTexSubImage1D.class)
public final class GLrop_CopyTexSubImage1DFactory implements IRenderCmdFactory<RawGLrop_CopyTexSubImage1D> {

	/**
	 * Single shared instance. The class holds no per-object state, so one object can serve every
	 * call.
	 */
	public static final GLrop_CopyTexSubImage1DFactory instance = new GLrop_CopyTexSubImage1DFactory();

    @Override
	public RawGLrop_CopyTexSubImage1D readBody(int length, XByteBuffer bb) {
		// Only target goes through the CARD32 accessor; the other five fields use INT32. writeBody
		// must use the same pairing in the same positions.
		int target = bb.getCARD32asInt();
		int level = bb.getINT32();
		int xoffset = bb.getINT32();
		int x = bb.getINT32();
		int y = bb.getINT32();
		int width = bb.getINT32();

		// The opcode is fixed by this factory, and length is stored as received rather than
		// checked against the six fields just read.
		return new RawGLrop_CopyTexSubImage1D(
		GLXRenderOpcode.X_GLrop_CopyTexSubImage1D,
		length,
		target,
		level,
		xoffset,
		x,
		y,
		width );
	}

    @Override
	public void writeBody(RawGLrop_CopyTexSubImage1D cmd, XByteBuffer bb) {
		bb.putCARD32asInt(cmd.target);
		bb.putINT32(cmd.level);
		bb.putINT32(cmd.xoffset);
		bb.putINT32(cmd.x);
		bb.putINT32(cmd.y);
		bb.putINT32(cmd.width);

	}

    @Override
	public RawGLrop_CopyTexSubImage1D decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int target = bb.decodeCARD32asInt();
		int level = bb.decodeINT32();
		int xoffset = bb.decodeINT32();
		int x = bb.decodeINT32();
		int y = bb.decodeINT32();
		int width = bb.decodeINT32();

		return new RawGLrop_CopyTexSubImage1D(
		GLXRenderOpcode.X_GLrop_CopyTexSubImage1D,
		length,
		target,
		level,
		xoffset,
		x,
		y,
		width );
	}

    @Override
	public void encode(RawGLrop_CopyTexSubImage1D cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		// This must mirror decode field by field, because the compressed stream has no field
		// markers to resynchronise on.
		bb.encodeCARD32asInt(cmd.target);
		bb.encodeINT32(cmd.level);
		bb.encodeINT32(cmd.xoffset);
		bb.encodeINT32(cmd.x);
		bb.encodeINT32(cmd.y);
		bb.encodeINT32(cmd.width);

	}
}
