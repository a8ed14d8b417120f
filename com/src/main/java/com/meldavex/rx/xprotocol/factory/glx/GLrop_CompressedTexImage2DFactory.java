package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CompressedTexHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexImage2D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Converts CompressedTexImage2D between raw and compressed forms. Unlike the 1D form, imageSize
 * comes before the image bytes.
 */
@GLXRenderFactory(RawGLrop_CompressedTexImage2D.class)
public final class GLrop_CompressedTexImage2DFactory implements IRenderCmdFactory<RawGLrop_CompressedTexImage2D> {
	// ================================================================================
	public static final GLrop_CompressedTexImage2DFactory	instance	= new GLrop_CompressedTexImage2DFactory();
	
	// ================================================================================
	// --> DECL: public RawGLrop_CompressedTexImage2D readBody(int length, XByteBuffer buffer)
	// **
	// * GLrop_CompressedTexImage2D:
	// * __0 4 GLenum target (XEnum)
	// * __4 4 INT32 level
	// * __8 4 GLenum internalformat (XEnum)
	// * __12 4 INT32 width
	// * __16 4 INT32 height
	// * __20 4 INT32 border
	// * __24 4 INT32 imageSize
	// * __28 INT8 image[REQUEST_LENGTH - 32]
	// **
	@Override
	public RawGLrop_CompressedTexImage2D readBody(final int length, final XByteBuffer buffer) {
		int target = buffer.getCARD32asInt();
		int level = buffer.getINT32();
		int internalformat = buffer.getCARD32asInt();
		int width = buffer.getINT32();
		int height = buffer.getINT32();
		int border = buffer.getINT32();
		
		RawGLX_CompressedTexHeader hdr = new RawGLX_CompressedTexHeader(target, level, internalformat, width, height, border);
		// imageSize sits between the header and the image. It is carried as a value only and does
		// not size the image.
		int imageSize = buffer.getINT32();
		// The image size comes from length, not from imageSize.
		byte[] image = new byte[imageLength(length)];// 4 for header!
		buffer.getLISTofINT8(image, true);
		
		return new RawGLrop_CompressedTexImage2D(GLXRenderOpcode.X_GLrop_CompressedTexImage2D, length, hdr, imageSize, image);
	}
	
	// <-- DECL: public RawGLrop_CompressedTexImage2D readBody(int length, XByteBuffer
	
	// ================================================================================
	// --> DECL: public void writeBody(RawGLrop_CompressedTexImage2D command, XByteBuffer buffer)
	// **
	// * GLrop_CompressedTexImage2D:
	// * __0 4 GLenum target (XEnum)
	// * __4 4 INT32 level
	// * __8 4 GLenum internalformat (XEnum)
	// * __12 4 INT32 width
	// * __16 4 INT32 height
	// * __20 4 INT32 border
	// * __24 4 INT32 imageSize
	// * __28 INT8 image[REQUEST_LENGTH - 32]
	// **
	@Override
	public void writeBody(RawGLrop_CompressedTexImage2D command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.hdr.target);
		buffer.putINT32(command.hdr.level);
		buffer.putCARD32asInt(command.hdr.internalformat);
		buffer.putINT32(command.hdr.width);
		buffer.putINT32(command.hdr.height);
		buffer.putINT32(command.hdr.border);
		
		buffer.putINT32(command.imageSize);
		buffer.putLISTofINT8(command.image, true);
	}
	
	// <-- DECL: public void writeBody(RawGLrop_CompressedTexImage2D command, XByteBuffer
	
	// ================================================================================
	// --> DECL: public RawGLrop_CompressedTexImage2D decode(int length,
	// **
	// * GLrop_CompressedTexImage2D:
	// * __0 4 GLenum target (XEnum)
	// * __4 4 INT32 level
	// * __8 4 GLenum internalformat (XEnum)
	// * __12 4 INT32 width
	// * __16 4 INT32 height
	// * __20 4 INT32 border
	// * __24 4 INT32 imageSize
	// * __28 INT8 image[REQUEST_LENGTH - 32]
	// **
	@Override
	public RawGLrop_CompressedTexImage2D decode(final int length,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		int target = buffer.decodeCARD32asInt();
		int level = buffer.decodeINT32();
		int internalformat = buffer.decodeCARD32asInt();
		int width = buffer.decodeINT32();
		int height = buffer.decodeINT32();
		int border = buffer.decodeINT32();
		
		RawGLX_CompressedTexHeader hdr = new RawGLX_CompressedTexHeader(target, level, internalformat, width, height, border);
		int imageSize = buffer.decodeINT32();
		// Same order as readBody: imageSize first, then the image bytes sized from length.
		byte[] image = buffer.decodeLISTofINT8(imageLength(length));// 4 for header!
		
		return new RawGLrop_CompressedTexImage2D(GLXRenderOpcode.X_GLrop_CompressedTexImage2D, length, hdr, imageSize, image);
	}
	
	// <-- DECL: public RawGLrop_CompressedTexImage2D decode(int length,
	
	private static int imageLength(final int length) {
		// Subtracts 24 header bytes, 4 for imageSize and 4 more. For length 96 the image is 64
		// bytes. A length below 32 throws here instead of reaching a negative array size.
		int n = length - 32;
		if (n < 0) {
			throw new IllegalArgumentException("GLrop_CompressedTexImage2D request length too small: " + length);
		}
		return n;
	}
	
	
	// ================================================================================
	// --> DECL: public void encode(RawGLrop_CompressedTexImage2D command,
	@Override
	public void encode(final RawGLrop_CompressedTexImage2D command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.hdr.target);
		buffer.encodeINT32(command.hdr.level);
		buffer.encodeCARD32asInt(command.hdr.internalformat);
		buffer.encodeINT32(command.hdr.width);
		buffer.encodeINT32(command.hdr.height);
		buffer.encodeINT32(command.hdr.border);
		
		// imageSize is encoded before the image to match the order decode reads.
		buffer.encodeINT32(command.imageSize);
		// The image is written without a count, and decode sizes it from length. That length must
		// equal 32 plus the image size.
		buffer.encodeLISTofINT8(command.image);
	}
	
	// <-- DECL: public void encode(RawGLrop_CompressedTexImage2D command,
} // class GLrop_CompressedTexImage2DFactory
