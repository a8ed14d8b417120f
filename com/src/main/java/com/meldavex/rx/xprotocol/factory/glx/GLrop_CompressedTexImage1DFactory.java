/*
 * Converts the one-dimensional compressed texture image render command between raw bytes and the
 * compressed stream, building RawGLrop_CompressedTexImage1D objects. All four methods walk six
 * header values grouped into a RawGLX_CompressedTexHeader, then the image bytes, then imageSize
 * last. imageLength takes the image byte count from the request length, not from imageSize or the
 * texture dimensions. Both readBody and decode therefore depend on that length being correct.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CompressedTexHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexImage1D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation ties this factory to RawGLrop_CompressedTexImage1D, and the stateless class is
 * shared through a single instance.
 */
@GLXRenderFactory(RawGLrop_CompressedTexImage1D.class)
public final class GLrop_CompressedTexImage1DFactory implements IRenderCmdFactory<RawGLrop_CompressedTexImage1D> {
	// ================================================================================
	public static final GLrop_CompressedTexImage1DFactory	instance	= new GLrop_CompressedTexImage1DFactory();
	
	// ================================================================================
	// --> DECL: public RawGLrop_CompressedTexImage1D readBody(int length, XByteBuffer buffer)
	/**
	 GLrop_CompressedTexImage1D: __0 GLenum target (XEnum) __4 INT32 level __8 GLenum internalformat (XEnum) __12
	 INT32 width __16 INT32 height __20 INT32 border
	 __24 INT8 image[REQUEST_LENGTH - 32], then INT32 imageSize
	 */
	@Override
	public RawGLrop_CompressedTexImage1D readBody(final int length, final XByteBuffer buffer) {
		// Six 4-byte header values occupy offsets 0 to 23. target and internalformat are unsigned
		// CARD32 reads, and the rest are signed INT32.
		int target = buffer.getCARD32asInt();
		int level = buffer.getINT32();
		int internalformat = buffer.getCARD32asInt();
		int width = buffer.getINT32();
		int height = buffer.getINT32();
		int border = buffer.getINT32();
		
		
		// The header object groups these six values so that writeBody and encode can read them
		// back through command.hdr.
		RawGLX_CompressedTexHeader hdr = new RawGLX_CompressedTexHeader(target, level, internalformat, width, height, border);
		// The image size is length minus 32: the 24 header bytes, the 4-byte imageSize after the
		// image and 4 bytes of header counted in length. A length of 100 gives 68 image bytes.
		byte[] image = new byte[imageLength(length)];// 4 for header!
		buffer.getLISTofINT8(image, true);
		// imageSize is read only after the image, so it cannot size the array. It is stored as a
		// separate value that nothing checks against image.length.
		int imageSize = buffer.getINT32();
		
		// The opcode is fixed to the 1D compressed-texture opcode, and length passes through
		// unchanged.
		return new RawGLrop_CompressedTexImage1D(GLXRenderOpcode.X_GLrop_CompressedTexImage1D, length, hdr, image, imageSize);
	}
	
	// <-- DECL: public RawGLrop_CompressedTexImage1D readBody(int length, XByteBuffer
	
	// ================================================================================
	// --> DECL: public void writeBody(RawGLrop_CompressedTexImage1D command, XByteBuffer buffer)
	/**
	 GLrop_CompressedTexImage1D: __0 GLenum target (XEnum) __4 INT32 level __8 GLenum internalformat (XEnum) __12
	 INT32 width __16 INT32 height __20 INT32 border
	 __24 LISTofINT8(image) INT8 image[REQUEST_LENGTH - 32], then INT32 imageSize
	 */
	@Override
	public void writeBody(RawGLrop_CompressedTexImage1D command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.hdr.target);
		buffer.putINT32(command.hdr.level);
		buffer.putCARD32asInt(command.hdr.internalformat);
		buffer.putINT32(command.hdr.width);
		buffer.putINT32(command.hdr.height);
		buffer.putINT32(command.hdr.border);
		// Image bytes go before imageSize, matching readBody; swapping them would make readBody
		// take imageSize as the first image bytes.
		buffer.putLISTofINT8(command.image, true);
		buffer.putINT32(command.imageSize);
	}
	
	// <-- DECL: public void writeBody(RawGLrop_CompressedTexImage1D command, XByteBuffer
	
	// ================================================================================
	// --> DECL: public RawGLrop_CompressedTexImage1D decode(int length,
	@Override
	public RawGLrop_CompressedTexImage1D decode(final int length,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		// Reads the same six header values as readBody, in the same order, without pad bytes.
		int target = buffer.decodeCARD32asInt();
		int level = buffer.decodeINT32();
		int internalformat = buffer.decodeCARD32asInt();
		int width = buffer.decodeINT32();
		int height = buffer.decodeINT32();
		int border = buffer.decodeINT32();
		
		RawGLX_CompressedTexHeader hdr = new RawGLX_CompressedTexHeader(target, level, internalformat, width, height, border);
		// The count again comes from the length argument, so the decoder needs the same length the
		// encoding side saw.
		byte[] image = buffer.decodeLISTofINT8(imageLength(length));// 4 for header!
		// imageSize is decoded only after the image bytes, matching the order encode writes them.
		int imageSize = buffer.decodeINT32();
		return new RawGLrop_CompressedTexImage1D(GLXRenderOpcode.X_GLrop_CompressedTexImage1D, length, hdr, image, imageSize);
	}
	
	// <-- DECL: public RawGLrop_CompressedTexImage1D decode(int length,
	
	private static int imageLength(final int length) {
		// With a length of 32 the image is empty; any smaller length gives a negative count.
		int n = length - 32;
		// A negative count is rejected here with an IllegalArgumentException naming the length, so
		// it never reaches new byte[] or decodeLISTofINT8.
		if (n < 0) {
			throw new IllegalArgumentException("GLrop_CompressedTexImage1D request length too small: " + length);
		}
		return n;
	}
	
	
	// ================================================================================
	// --> DECL: public void encode(RawGLrop_CompressedTexImage1D command,
	@Override
	public void encode(final RawGLrop_CompressedTexImage1D command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.hdr.target);
		buffer.encodeINT32(command.hdr.level);
		buffer.encodeCARD32asInt(command.hdr.internalformat);
		buffer.encodeINT32(command.hdr.width);
		buffer.encodeINT32(command.hdr.height);
		buffer.encodeINT32(command.hdr.border);
		// No count is passed with the image; decode relies on the request length, then reads
		// imageSize right after.
		buffer.encodeLISTofINT8(command.image);
		buffer.encodeINT32(command.imageSize);
	}
	
	// <-- DECL: public void encode(RawGLrop_CompressedTexImage1D command,
} // class GLrop_CompressedTexImage1DFactory
