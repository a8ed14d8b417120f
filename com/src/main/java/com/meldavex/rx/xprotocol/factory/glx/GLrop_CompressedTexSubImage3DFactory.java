/*
 * Translates the GLX render command for a compressed 3D texture sub-image between a
 * RawGLrop_CompressedTexSubImage3D and two byte forms: the wire layout in an XByteBuffer through
 * readBody and writeBody, and the compressed stream through decode and encode. Every path handles
 * ten 32-bit fields in one fixed order, then the image bytes, with no pixel-storage header and no
 * padding. The only field is the shared instance, so the factory keeps no state between calls.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexSubImage3D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CompressedTexSubImage3D.class)
public final class GLrop_CompressedTexSubImage3DFactory implements IRenderCmdFactory<RawGLrop_CompressedTexSubImage3D> {
	/**	Instance available for use. */
	public static final GLrop_CompressedTexSubImage3DFactory instance = new GLrop_CompressedTexSubImage3DFactory();
	
	@Override
	public RawGLrop_CompressedTexSubImage3D readBody(final int length, final XByteBuffer buffer) {
		// Ten 4-byte fields plus the 4-byte render header make 44 bytes, so with length 100 the
		// image gets 56 bytes; a length under 44 makes the array size negative and throws
		// NegativeArraySizeException.
		final int target = buffer.getCARD32asInt();
		final int level = buffer.getINT32();
		final int xoffset = buffer.getINT32();
		final int yoffset = buffer.getINT32();
		final int zoffset = buffer.getINT32();
		final int width = buffer.getINT32();
		final int height = buffer.getINT32();
		final int depth = buffer.getINT32();
		final int format = buffer.getCARD32asInt();
		final int imageSize = buffer.getINT32();
		// The array size comes from length, not from imageSize, which is only stored in the
		// command.
		final byte[] image = new byte[length - 44];
		buffer.getLISTofINT8(image, true);
		return new RawGLrop_CompressedTexSubImage3D(GLXRenderOpcode.X_GLrop_CompressedTexSubImage3D, length, target, level, xoffset, yoffset, zoffset, width, height, depth, format, imageSize, image);
	}

	@Override
	public void writeBody(final RawGLrop_CompressedTexSubImage3D command, final XByteBuffer buffer) {
		// Same field order as readBody, with the image bytes last.
		buffer.putCARD32asInt(command.target);
		buffer.putINT32(command.level);
		buffer.putINT32(command.xoffset);
		buffer.putINT32(command.yoffset);
		buffer.putINT32(command.zoffset);
		buffer.putINT32(command.width);
		buffer.putINT32(command.height);
		buffer.putINT32(command.depth);
		buffer.putCARD32asInt(command.format);
		buffer.putINT32(command.imageSize);
		buffer.putLISTofINT8(command.image, true);
	}
	
	@Override
	public RawGLrop_CompressedTexSubImage3D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		final int target = buffer.decodeCARD32asInt();
		final int level = buffer.decodeINT32();
		final int xoffset = buffer.decodeINT32();
		final int yoffset = buffer.decodeINT32();
		final int zoffset = buffer.decodeINT32();
		final int width = buffer.decodeINT32();
		final int height = buffer.decodeINT32();
		final int depth = buffer.decodeINT32();
		final int format = buffer.decodeCARD32asInt();
		final int imageSize = buffer.decodeINT32();
		// The count follows readBody's length minus 44, so an image encoded for this command needs
		// that many bytes for the decoder to stay aligned.
		final byte[] image = buffer.decodeLISTofINT8(length - 44);
		return new RawGLrop_CompressedTexSubImage3D(GLXRenderOpcode.X_GLrop_CompressedTexSubImage3D, length, target, level, xoffset, yoffset, zoffset, width, height, depth, format, imageSize, image);
	}

	@Override
	public void encode(RawGLrop_CompressedTexSubImage3D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeINT32(command.level);
		buffer.encodeINT32(command.xoffset);
		buffer.encodeINT32(command.yoffset);
		buffer.encodeINT32(command.zoffset);
		buffer.encodeINT32(command.width);
		buffer.encodeINT32(command.height);
		buffer.encodeINT32(command.depth);
		buffer.encodeCARD32asInt(command.format);
		buffer.encodeINT32(command.imageSize);
		// The image goes out without a byte count; decode takes it from length.
		buffer.encodeLISTofINT8(command.image);
	}
}
