/*
 * Converts the body of a CopyTexSubImage3D render command between its wire form and a
 * RawGLrop_CopyTexSubImage3D object. readBody and writeBody use a plain XByteBuffer, and decode
 * and encode use the compressor's buffers. All four handle nine 32-bit fields in one order:
 * target, level, xoffset, yoffset, zoffset, x, y, width, height. No depth field is read, so the
 * copied area is described by width and height alone. The position of zoffset, between yoffset and
 * x, must stay the same in every method.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexSubImage3D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_CopyTexSubImage3D.class)
public final class GLrop_CopyTexSubImage3DFactory implements IRenderCmdFactory<RawGLrop_CopyTexSubImage3D> {

	/**
	 * Single shared instance. The class keeps no per-object state.
	 */
	public static final GLrop_CopyTexSubImage3DFactory instance = new GLrop_CopyTexSubImage3DFactory();

    @Override
	public RawGLrop_CopyTexSubImage3D readBody(int length, XByteBuffer bb) {
		// Target uses the CARD32 accessor and the other eight fields use INT32, the same split
		// writeBody keeps.
		int target = bb.getCARD32asInt();
		int level = bb.getINT32();
		int xoffset = bb.getINT32();
		int yoffset = bb.getINT32();
		int zoffset = bb.getINT32();
		int x = bb.getINT32();
		int y = bb.getINT32();
		int width = bb.getINT32();
		int height = bb.getINT32();

		// The opcode is fixed here, and length is passed through unchanged. The constructor's
		// argument order follows the read order, so zoffset sits in the fifth field slot.
		return new RawGLrop_CopyTexSubImage3D(
		GLXRenderOpcode.X_GLrop_CopyTexSubImage3D,
		length,
		target,
		level,
		xoffset,
		yoffset,
		zoffset,
		x,
		y,
		width,
		height );
	}

    @Override
	public void writeBody(RawGLrop_CopyTexSubImage3D cmd, XByteBuffer bb) {
		bb.putCARD32asInt(cmd.target);
		bb.putINT32(cmd.level);
		bb.putINT32(cmd.xoffset);
		bb.putINT32(cmd.yoffset);
		bb.putINT32(cmd.zoffset);
		bb.putINT32(cmd.x);
		bb.putINT32(cmd.y);
		bb.putINT32(cmd.width);
		bb.putINT32(cmd.height);

	}

    /**
     * Mirrors readBody on the compressor's decode buffer, reading the nine fields in the same
     * sequence.
     */
    @Override
	public RawGLrop_CopyTexSubImage3D decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int target = bb.decodeCARD32asInt();
		int level = bb.decodeINT32();
		int xoffset = bb.decodeINT32();
		int yoffset = bb.decodeINT32();
		int zoffset = bb.decodeINT32();
		int x = bb.decodeINT32();
		int y = bb.decodeINT32();
		int width = bb.decodeINT32();
		int height = bb.decodeINT32();

		return new RawGLrop_CopyTexSubImage3D(
		GLXRenderOpcode.X_GLrop_CopyTexSubImage3D,
		length,
		target,
		level,
		xoffset,
		yoffset,
		zoffset,
		x,
		y,
		width,
		height );
	}

    @Override
	public void encode(RawGLrop_CopyTexSubImage3D cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		// Each encode call must line up with the decode call in the same position, or every later
		// field is decoded into the wrong slot.
		bb.encodeCARD32asInt(cmd.target);
		bb.encodeINT32(cmd.level);
		bb.encodeINT32(cmd.xoffset);
		bb.encodeINT32(cmd.yoffset);
		bb.encodeINT32(cmd.zoffset);
		bb.encodeINT32(cmd.x);
		bb.encodeINT32(cmd.y);
		bb.encodeINT32(cmd.width);
		bb.encodeINT32(cmd.height);

	}
}
