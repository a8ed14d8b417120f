/*
 * Converts the body of a CopyTexSubImage2D render command between its wire form and a
 * RawGLrop_CopyTexSubImage2D object. readBody and writeBody use a plain XByteBuffer, and decode
 * and encode use the compressor's XDecodeBuffer and XEncodeBuffer. Every method handles eight
 * 32-bit fields in one order: target, level, xoffset, yoffset, x, y, width, height. Adding or
 * reordering a field means changing all four methods together, or a reader will take one field's
 * value for another's.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexSubImage2D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_CopyTexSubImage2D.class)
public final class GLrop_CopyTexSubImage2DFactory implements IRenderCmdFactory<RawGLrop_CopyTexSubImage2D> {

	/**
	 * Single shared instance. The class keeps no per-object state, so concurrent callers can use
	 * the same object.
	 */
	public static final GLrop_CopyTexSubImage2DFactory instance = new GLrop_CopyTexSubImage2DFactory();

    @Override
	public RawGLrop_CopyTexSubImage2D readBody(int length, XByteBuffer bb) {
		// Target is read as CARD32 and the remaining seven fields as INT32, matching the put calls
		// in writeBody.
		int target = bb.getCARD32asInt();
		int level = bb.getINT32();
		int xoffset = bb.getINT32();
		int yoffset = bb.getINT32();
		int x = bb.getINT32();
		int y = bb.getINT32();
		int width = bb.getINT32();
		int height = bb.getINT32();

		// The opcode comes from this factory, not from the buffer. Length is passed through
		// unchanged and does not steer how many fields are read.
		return new RawGLrop_CopyTexSubImage2D(
		GLXRenderOpcode.X_GLrop_CopyTexSubImage2D,
		length,
		target,
		level,
		xoffset,
		yoffset,
		x,
		y,
		width,
		height );
	}

    @Override
	public void writeBody(RawGLrop_CopyTexSubImage2D cmd, XByteBuffer bb) {
		bb.putCARD32asInt(cmd.target);
		bb.putINT32(cmd.level);
		bb.putINT32(cmd.xoffset);
		bb.putINT32(cmd.yoffset);
		bb.putINT32(cmd.x);
		bb.putINT32(cmd.y);
		bb.putINT32(cmd.width);
		bb.putINT32(cmd.height);

	}

    /**
     * Reads the same eight fields as readBody, in the same order, from the compressor's decode
     * buffer.
     */
    @Override
	public RawGLrop_CopyTexSubImage2D decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int target = bb.decodeCARD32asInt();
		int level = bb.decodeINT32();
		int xoffset = bb.decodeINT32();
		int yoffset = bb.decodeINT32();
		int x = bb.decodeINT32();
		int y = bb.decodeINT32();
		int width = bb.decodeINT32();
		int height = bb.decodeINT32();

		return new RawGLrop_CopyTexSubImage2D(
		GLXRenderOpcode.X_GLrop_CopyTexSubImage2D,
		length,
		target,
		level,
		xoffset,
		yoffset,
		x,
		y,
		width,
		height );
	}

    @Override
	public void encode(RawGLrop_CopyTexSubImage2D cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		// The order must match decode exactly, because the compressed fields carry no tags and a
		// swap would go unnoticed until values come out wrong.
		bb.encodeCARD32asInt(cmd.target);
		bb.encodeINT32(cmd.level);
		bb.encodeINT32(cmd.xoffset);
		bb.encodeINT32(cmd.yoffset);
		bb.encodeINT32(cmd.x);
		bb.encodeINT32(cmd.y);
		bb.encodeINT32(cmd.width);
		bb.encodeINT32(cmd.height);

	}
}
