/*
 * Translates one GLX render command carrying a compressed 3D texture image between a
 * RawGLrop_CompressedTexImage3D object and two byte forms. readBody and writeBody use the plain
 * wire layout in an XByteBuffer, while decode and encode use the compressed stream of
 * XDecodeBuffer and XEncodeBuffer. Each pair handles eight 32-bit fields in one fixed order and
 * then the image bytes, so a reader and its writer must keep the same sequence. The factory has no
 * fields besides the shared instance, so that one instance can serve every call.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexImage3D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CompressedTexImage3D.class)
public final class GLrop_CompressedTexImage3DFactory implements IRenderCmdFactory<RawGLrop_CompressedTexImage3D> {
	/**	Instance available for use. */
	public static final GLrop_CompressedTexImage3DFactory instance = new GLrop_CompressedTexImage3DFactory();
	
	/**
	 * The image takes whatever follows the 4-byte render header and the eight 4-byte fields, that
	 * is length minus 36. With length 100 that is 64 bytes. A length under 36 gives a negative
	 * array size and throws NegativeArraySizeException.
	 */
	@Override
	public RawGLrop_CompressedTexImage3D readBody(final int length, final XByteBuffer buffer) {
		// The fields must be read in exactly the order writeBody puts them; the array size below
		// comes from length, and imageSize is only carried into the command.
		final int target = buffer.getCARD32asInt();
		final int level = buffer.getINT32();
		final int internalformat = buffer.getCARD32asInt();
		final int width = buffer.getINT32();
		final int height = buffer.getINT32();
		final int depth = buffer.getINT32();
		final int border = buffer.getINT32();
		final int imageSize = buffer.getINT32();
		final byte[] image = new byte[length - 36];
		buffer.getLISTofINT8(image, true);
		return new RawGLrop_CompressedTexImage3D(GLXRenderOpcode.X_GLrop_CompressedTexImage3D, length, target, level, internalformat, width, height, depth, border, imageSize, image);
	}

	/**
	 * Writes the fields in the same order readBody reads them, with the image bytes last.
	 */
	@Override
	public void writeBody(final RawGLrop_CompressedTexImage3D command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.target);
		buffer.putINT32(command.level);
		buffer.putCARD32asInt(command.internalformat);
		buffer.putINT32(command.width);
		buffer.putINT32(command.height);
		buffer.putINT32(command.depth);
		buffer.putINT32(command.border);
		buffer.putINT32(command.imageSize);
		buffer.putLISTofINT8(command.image, true);
	}
	
	@Override
	public RawGLrop_CompressedTexImage3D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		final int target = buffer.decodeCARD32asInt();
		final int level = buffer.decodeINT32();
		final int internalformat = buffer.decodeCARD32asInt();
		final int width = buffer.decodeINT32();
		final int height = buffer.decodeINT32();
		final int depth = buffer.decodeINT32();
		final int border = buffer.decodeINT32();
		final int imageSize = buffer.decodeINT32();
		// The byte count is length minus 36 as in readBody, so the image given to encode needs
		// that many bytes for the decoder to stay in step with the stream.
		final byte[] image = buffer.decodeLISTofINT8(length - 36);
		return new RawGLrop_CompressedTexImage3D(GLXRenderOpcode.X_GLrop_CompressedTexImage3D, length, target, level, internalformat, width, height, depth, border, imageSize, image);
	}

	@Override
	public void encode(RawGLrop_CompressedTexImage3D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		// Keeps the order decode reads in; no length is encoded here, so decode relies on the
		// length it is handed.
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeINT32(command.level);
		buffer.encodeCARD32asInt(command.internalformat);
		buffer.encodeINT32(command.width);
		buffer.encodeINT32(command.height);
		buffer.encodeINT32(command.depth);
		buffer.encodeINT32(command.border);
		buffer.encodeINT32(command.imageSize);
		buffer.encodeLISTofINT8(command.image);
	}
}
