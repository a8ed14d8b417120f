/*
 * Translates the GLX render command for a compressed 1D texture sub-image between a
 * RawGLrop_CompressedTexSubImage1D and two byte forms: the wire layout in an XByteBuffer through
 * readBody and writeBody, and the compressed stream through decode and encode. The body is a
 * pixel-storage part, a sub-image part and then the image bytes. The first two parts are gathered
 * into RawGLX_PixelHeader and RawGLX_TexSubImageHeader, with the target, format and type codes
 * wrapped in RawGLConstant. The wire forms carry two padding bytes that the compressed forms leave
 * out, and each reader must keep its writer's field order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexSubImageHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexSubImage1D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CompressedTexSubImage1D.class)
public final class GLrop_CompressedTexSubImage1DFactory implements IRenderCmdFactory<RawGLrop_CompressedTexSubImage1D> {
	/**	Instance available for use. */
	public static final GLrop_CompressedTexSubImage1DFactory instance = new GLrop_CompressedTexSubImage1DFactory();
	
	@Override
	public RawGLrop_CompressedTexSubImage1D readBody(final int length, final XByteBuffer buffer) {
		// Pixel-storage part: two single-byte flags, two pad bytes, then four INT32 values, 20
		// bytes in all.
		final byte swapBytes = buffer.getCARD8asByte();
		final byte lsbFirst = buffer.getCARD8asByte();
		buffer.skipPAD8(2);
		final int rowLength = buffer.getINT32();
		final int skipRows = buffer.getINT32();
		final int skipPixels = buffer.getINT32();
		final int alignment = buffer.getINT32();
		final RawGLX_PixelHeader phdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);
		
		// Sub-image part: nine 32-bit fields, 36 bytes, so together with the 20-byte pixel part
		// and the 4-byte render header the fixed size is 60, the amount subtracted for the image
		// below.
		final int value = buffer.getCARD32asInt();
		RawGLConstant target = new RawGLConstant(value);
		final int level = buffer.getINT32();
		final int xoffset = buffer.getINT32();
		final int yoffset = buffer.getINT32();
		final int width = buffer.getINT32();
		final int height = buffer.getINT32();
		
		final int value1 = buffer.getCARD32asInt();
		RawGLConstant format = new RawGLConstant(value1);
		final int value2 = buffer.getCARD32asInt();
		RawGLConstant type = new RawGLConstant(value2);
		final int nullimage = buffer.getCARD32asInt();
		final RawGLX_TexSubImageHeader hdr = new RawGLX_TexSubImageHeader(phdr, target, level, xoffset, yoffset,  width, height, format, type, nullimage);
		
		// The image gets length minus 60 bytes, so length 100 gives 40 bytes. A length under 60
		// throws NegativeArraySizeException.
		final byte[] image = new byte[length - 60];
		buffer.getLISTofINT8(image, true);
		return new RawGLrop_CompressedTexSubImage1D(GLXRenderOpcode.X_GLrop_CompressedTexSubImage1D, length, hdr, image);
	}

	@Override
	public void writeBody(final RawGLrop_CompressedTexSubImage1D command, final XByteBuffer buffer) {
		buffer.putCARD8asByte(command.hdr.phdr.swapBytes);
		buffer.putCARD8asByte(command.hdr.phdr.lsbFirst);
		// These two pad bytes keep the wire layout readBody expects, where skipPAD8(2) passes over
		// them.
		buffer.putPAD8(2);
		buffer.putINT32(command.hdr.phdr.rowLength);
		buffer.putINT32(command.hdr.phdr.skipRows);
		buffer.putINT32(command.hdr.phdr.skipPixels);
		buffer.putINT32(command.hdr.phdr.alignment);
		// Each RawGLConstant wrapper goes back out as its raw int value.
		buffer.putCARD32asInt(command.hdr.target.value);
		buffer.putINT32(command.hdr.level);
		buffer.putINT32(command.hdr.xoffset);
		buffer.putINT32(command.hdr.yoffset);
		buffer.putINT32(command.hdr.width);
		buffer.putINT32(command.hdr.height);
		buffer.putCARD32asInt(command.hdr.format.value);
		buffer.putCARD32asInt(command.hdr.type.value);
		buffer.putCARD32asInt(command.hdr.nullimage);
		buffer.putLISTofINT8(command.image, true);
	}
	
	@Override
	public RawGLrop_CompressedTexSubImage1D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// The flags are decoded as XBoolean enum values and no padding is decoded, matching
		// encode, which writes none.
		final byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
		final byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);
		final int rowLength = buffer.decodeINT32();
		final int skipRows = buffer.decodeINT32();
		final int skipPixels = buffer.decodeINT32();
		final int alignment = buffer.decodeINT32();
		final RawGLX_PixelHeader phdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);
		
		final int value = buffer.decodeCARD32asInt();
		RawGLConstant target = new RawGLConstant(value);
		final int level = buffer.decodeINT32();
		final int xoffset = buffer.decodeINT32();
		final int yoffset = buffer.decodeINT32();
		final int width = buffer.decodeINT32();
		final int height = buffer.decodeINT32();
		
		final int value1 = buffer.decodeCARD32asInt();
		RawGLConstant format = new RawGLConstant(value1);
		final int value2 = buffer.decodeCARD32asInt();
		RawGLConstant type = new RawGLConstant(value2);
		final int nullimage = buffer.decodeCARD32asInt();
		final RawGLX_TexSubImageHeader hdr = new RawGLX_TexSubImageHeader(phdr, target, level, xoffset, yoffset,  width, height, format, type, nullimage);
		
		// Same 60-byte fixed part as readBody, so the image encoded for this command needs length
		// minus 60 bytes for decoder and encoder to stay aligned.
		final byte[] image = buffer.decodeLISTofINT8(length - 60);
		return new RawGLrop_CompressedTexSubImage1D(GLXRenderOpcode.X_GLrop_CompressedTexSubImage1D, length, hdr, image);
	}

	@Override
	public void encode(RawGLrop_CompressedTexSubImage1D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		// Writes the same fields as writeBody minus the padding, in the order decode reads them.
		buffer.encodeENUMasByte(command.hdr.phdr.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(command.hdr.phdr.lsbFirst, XBoolean.class);
		buffer.encodeINT32(command.hdr.phdr.rowLength);
		buffer.encodeINT32(command.hdr.phdr.skipRows);
		buffer.encodeINT32(command.hdr.phdr.skipPixels);
		buffer.encodeINT32(command.hdr.phdr.alignment);
		buffer.encodeCARD32asInt(command.hdr.target.value);
		buffer.encodeINT32(command.hdr.level);
		buffer.encodeINT32(command.hdr.xoffset);
		buffer.encodeINT32(command.hdr.yoffset);
		buffer.encodeINT32(command.hdr.width);
		buffer.encodeINT32(command.hdr.height);
		buffer.encodeCARD32asInt(command.hdr.format.value);
		buffer.encodeCARD32asInt(command.hdr.type.value);
		buffer.encodeCARD32asInt(command.hdr.nullimage);
		// No byte count goes out with the image; decode derives it from length.
		buffer.encodeLISTofINT8(command.image);
	}
}
