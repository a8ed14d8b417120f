/*
 * Converts the GLX render command that carries a 2D texture image between its wire form and
 * RawGLrop_TexImage2D objects. readBody and writeBody work on raw X byte buffers, and decode and
 * encode work on the compressor's stream buffers. Each side handles the same three parts in the
 * same order: the pixel-storage header, the texture-image header, and the pixel data. The Java
 * array type for the pixel data comes from the image header's type code. On reading, the element
 * count is derived from the command length; on writing, the stored array is emitted as is. The
 * seqNumCache and requestCache arguments are not used here.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexImageHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage2D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexImage2D.class)
public final class GLrop_TexImage2DFactory implements IRenderCmdFactory<RawGLrop_TexImage2D> {

	/**
	 * Shared stateless instance; the class keeps no fields besides this one, so one object can
	 * serve every request.
	 */
	public static final GLrop_TexImage2DFactory	instance	= new GLrop_TexImage2DFactory();

	// Number of bytes of pixel data following the 56 byte pixel and image headers.
	private static int pixelDataSize(int length) {
		// Clamped at zero so a short command gives an empty array instead of a negative array
		// size: length 40 gives max(-16, 0) = 0, and length 1080 gives 1024.
		return Math.max(length - 56, 0);
	}

	@Override
	public RawGLrop_TexImage2D readBody(int length, XByteBuffer buffer) {

		// Read the pixel header.
		RawGLX_PixelHeader pixelHdr;
		{
			// Fields are read positionally, with no markers, so this order must match writeBody
			// exactly; the two padding bytes are consumed so that rowLength starts at the right
			// offset.
			byte swapBytes = buffer.getCARD8asByte();
			byte lsbFirst = buffer.getCARD8asByte();
			buffer.skipPAD8(2);
			int rowLength = buffer.getINT32();
			int skipRows = buffer.getINT32();
			int skipPixels = buffer.getINT32();
			int alignment = buffer.getINT32();

			pixelHdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);
		}

		// Read the image header.
		RawGLX_TexImageHeader imgHdr;
		{
			// target, format and type are wrapped as RawGLConstant; the switch below selects on
			// the numeric value of type.
			RawGLConstant target = new RawGLConstant(buffer.getCARD32asInt());
			int level = buffer.getINT32();
			int components = buffer.getINT32();
			int width = buffer.getINT32();
			int height = buffer.getINT32();
			int border = buffer.getINT32();
			RawGLConstant format = new RawGLConstant(buffer.getCARD32asInt());
			RawGLConstant type = new RawGLConstant(buffer.getCARD32asInt());

			imgHdr = new RawGLX_TexImageHeader(target, level, components, width, height, border, format, type);
		}

		// Read the pixel data; the element size depends on the GL pixel type.
		Object pixels;
		{
			// Element count is the pixel byte count divided by the element width: 1 for the
			// byte-sized codes, >>1 for the 16-bit codes, and >>2 for the 32-bit and float codes.
			// For length 1080 that gives 1024 bytes, 512 shorts or 256 ints. Leftover bytes that
			// are not a whole element are dropped, so 1025 bytes give 512 shorts.
			switch (imgHdr.type.value) {
			case 5120:
				pixels = new byte[pixelDataSize(length) / 1];
				buffer.getLISTofINT8((byte[]) pixels, true);
				break;
			case 6656:
			case 5121:
			case 32818:
			case 33634:
				pixels = new byte[pixelDataSize(length) / 1];
				buffer.getLISTofCARD8asByte((byte[]) pixels, true);
				break;
			case 5122:
				pixels = new short[pixelDataSize(length) >> 1];
				buffer.getLISTofINT16((short[]) pixels, true);
				break;
			case 5123:
			case 33635:
			case 33636:
			case 32819:
			case 33637:
			case 32820:
			case 33638:
				pixels = new short[pixelDataSize(length) >> 1];
				buffer.getLISTofCARD16asShort((short[]) pixels, true);
				break;
			case 5124:
				pixels = new int[pixelDataSize(length) >> 2];
				buffer.getLISTofINT32((int[]) pixels);
				break;
			case 5125:
			case 32821:
			case 33639:
			case 32822:
			case 33640:
				pixels = new int[pixelDataSize(length) >> 2];
				buffer.getLISTofCARD32asInt((int[]) pixels);
				break;
			case 5126:
				pixels = new float[pixelDataSize(length) >> 2];
				buffer.getLISTofFLOAT32((float[]) pixels);
				break;
			case 5131:
				pixels = new short[pixelDataSize(length) >> 1];
				buffer.getLISTofCARD16asShort((short[]) pixels, true);
				break;

			case 34042:
			case 34521:
			case 34522:
			case 34523:
			case 35899:
			case 35902:
			case 36269:
				pixels = new int[pixelDataSize(length) >> 2];
				buffer.getLISTofCARD32asInt((int[]) pixels);
				break;

			// An unrecognised type code reads no pixel bytes at all, so they stay unread in the
			// buffer and the request carries null pixels.
			default:
				pixels = null;
			}

		}

		// The incoming length is stored unchanged, so the request keeps the size it arrived with
		// even when pixels is null.
		return new RawGLrop_TexImage2D(GLXRenderOpcode.X_GLrop_TexImage2D, length, pixelHdr, imgHdr, pixels);
	}

	@Override
	public void writeBody(RawGLrop_TexImage2D request, XByteBuffer buffer) {

		// Write the pixel header.
		buffer.putCARD8asByte(request.pixelHdr.swapBytes);
		buffer.putCARD8asByte(request.pixelHdr.lsbFirst);
		buffer.putPAD8(2);
		buffer.putINT32(request.pixelHdr.rowLength);
		buffer.putINT32(request.pixelHdr.skipRows);
		buffer.putINT32(request.pixelHdr.skipPixels);
		buffer.putINT32(request.pixelHdr.alignment);

		// Write the image header
		buffer.putCARD32asInt(request.imgHdr.target.value);
		buffer.putINT32(request.imgHdr.level);
		buffer.putINT32(request.imgHdr.components);
		buffer.putINT32(request.imgHdr.width);
		buffer.putINT32(request.imgHdr.height);
		buffer.putINT32(request.imgHdr.border);
		buffer.putCARD32asInt(request.imgHdr.format.value);
		buffer.putCARD32asInt(request.imgHdr.type.value);

		// The remaining bytes in the packet shall be a list of pixel values.
		if (request.pixels != null) {
			// Each cast assumes the array was built for this same type code, as readBody and
			// decode do; an array of another element type throws ClassCastException.
			switch (request.imgHdr.type.value) {
			case 5120:
				buffer.putLISTofINT8((byte[]) request.pixels, true);
				break;
			case 6656:
			case 5121:
			case 32818:
			case 33634:
				buffer.putLISTofCARD8asByte((byte[]) request.pixels, true);
				break;
			case 5122:
				buffer.putLISTofINT16((short[]) request.pixels, true);
				break;
			case 5123:
			case 33635:
			case 33636:
			case 32819:
			case 33637:
			case 32820:
			case 33638:
				buffer.putLISTofCARD16asShort((short[]) request.pixels, true);
				break;
			case 5124:
				buffer.putLISTofINT32((int[]) request.pixels);
				break;
			case 5125:
			case 32821:
			case 33639:
			case 32822:
			case 33640:
				buffer.putLISTofCARD32asInt((int[]) request.pixels);
				break;
			case 5126:
				buffer.putLISTofFLOAT32((float[]) request.pixels);
				break;
			case 5131:
				buffer.putLISTofCARD16asShort((short[]) request.pixels, true);
				break;

			case 34042:
			case 34521:
			case 34522:
			case 34523:
			case 35899:
			case 35902:
			case 36269:
				buffer.putLISTofCARD32asInt((int[]) request.pixels);
				break;

			// A non-null array with an unrecognised type code writes no pixel data.
			default:

			}
		}
	}

	@Override
	public RawGLrop_TexImage2D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		RawGLX_PixelHeader pixelHdr;
		RawGLX_TexImageHeader imgHdr;

		{
			// No padding is decoded here, because encode writes none; the two flags go through the
			// XBoolean enum coding rather than as raw bytes, so this order must match encode.
			byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
			byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);
			int rowLength = buffer.decodeINT32();
			int skipRows = buffer.decodeINT32();
			int skipPixels = buffer.decodeINT32();
			int alignment = buffer.decodeINT32();
			pixelHdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

			RawGLConstant target = new RawGLConstant(buffer.decodeCARD32asInt());
			int level = buffer.decodeINT32();
			int components = buffer.decodeINT32();
			int width = buffer.decodeINT32();
			int height = buffer.decodeINT32();
			int border = buffer.decodeINT32();
			RawGLConstant format = new RawGLConstant(buffer.decodeCARD32asInt());
			RawGLConstant type = new RawGLConstant(buffer.decodeCARD32asInt());
			imgHdr = new RawGLX_TexImageHeader(target, level, components, width, height, border, format, type);
		}

		// Read the pixel data.
		Object pixels;
		{
			switch (imgHdr.type.value) {
			case 5120:
				// List sizes come only from length, computed the same way as in readBody, because
				// encode passes no count to its list calls; decoding with a different length than
				// the one the encoder side had would misalign every later field.
				pixels = buffer.decodeLISTofINT8(pixelDataSize(length) / 1);
				break;
			case 6656:
			case 5121:
			case 32818:
			case 33634:
				pixels = buffer.decodeLISTofCARD8asByte(pixelDataSize(length) / 1);
				break;
			case 5122:
				pixels = buffer.decodeLISTofINT16(pixelDataSize(length) >> 1);
				break;
			case 5123:
			case 33635:
			case 33636:
			case 32819:
			case 33637:
			case 32820:
			case 33638:
				pixels = buffer.decodeLISTofCARD16asShort(pixelDataSize(length) >> 1);
				break;
			case 5124:
				pixels = buffer.decodeLISTofINT32(pixelDataSize(length) >> 2);
				break;
			case 5125:
			case 32821:
			case 33639:
			case 32822:
			case 33640:
				pixels = buffer.decodeLISTofCARD32asInt(pixelDataSize(length) >> 2);
				break;
			case 5126:
				pixels = buffer.decodeLISTofFLOAT32(pixelDataSize(length) >> 2);
				break;
			case 5131:
				pixels = buffer.decodeLISTofCARD16asShort(pixelDataSize(length) >> 1);
				break;

			case 34042:
			case 34521:
			case 34522:
			case 34523:
			case 35899:
			case 35902:
			case 36269:
				pixels = buffer.decodeLISTofCARD32asInt(pixelDataSize(length) >> 2);
				break;

			// As in readBody, an unknown type code decodes no pixel data and leaves pixels null.
			default:
				pixels = null;
			}

		}

		return new RawGLrop_TexImage2D(GLXRenderOpcode.X_GLrop_TexImage2D, length, pixelHdr, imgHdr, pixels);
	}

	@Override
	public void encode(RawGLrop_TexImage2D request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		// Must stay in step with decode: same fields, same order, same enum coding for the two
		// flags, and no padding.
		buffer.encodeENUMasByte(request.pixelHdr.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(request.pixelHdr.lsbFirst, XBoolean.class);
		buffer.encodeINT32(request.pixelHdr.rowLength);
		buffer.encodeINT32(request.pixelHdr.skipRows);
		buffer.encodeINT32(request.pixelHdr.skipPixels);
		buffer.encodeINT32(request.pixelHdr.alignment);

		buffer.encodeCARD32asInt(request.imgHdr.target.value);
		buffer.encodeINT32(request.imgHdr.level);
		buffer.encodeINT32(request.imgHdr.components);
		buffer.encodeINT32(request.imgHdr.width);
		buffer.encodeINT32(request.imgHdr.height);
		buffer.encodeINT32(request.imgHdr.border);
		buffer.encodeCARD32asInt(request.imgHdr.format.value);
		buffer.encodeCARD32asInt(request.imgHdr.type.value);

		// Null pixels encode only the headers; the decoder still derives list sizes from length,
		// so pixels should be null only when decode would pick its default case for this type
		// code.
		if (request.pixels != null) {
			switch (request.imgHdr.type.value) {
			case 5120:
				buffer.encodeLISTofINT8((byte[]) request.pixels);
				break;
			case 6656:
			case 5121:
			case 32818:
			case 33634:
				buffer.encodeLISTofCARD8asByte((byte[]) request.pixels);
				break;
			case 5122:
				buffer.encodeLISTofINT16((short[]) request.pixels);
				break;
			case 5123:
			case 33635:
			case 33636:
			case 32819:
			case 33637:
			case 32820:
			case 33638:
				buffer.encodeLISTofCARD16asShort((short[]) request.pixels);
				break;
			case 5124:
				buffer.encodeLISTofINT32((int[]) request.pixels);
				break;
			case 5125:
			case 32821:
			case 33639:
			case 32822:
			case 33640:
				buffer.encodeLISTofCARD32asInt((int[]) request.pixels);
				break;
			case 5126:
				buffer.encodeLISTofFLOAT32((float[]) request.pixels);
				break;
			case 5131:
				buffer.encodeLISTofCARD16asShort((short[]) request.pixels);
				break;

			case 34042:
			case 34521:
			case 34522:
			case 34523:
			case 35899:
			case 35902:
			case 36269:
				buffer.encodeLISTofCARD32asInt((int[]) request.pixels);
				break;

			default:

			}
		}

	}

}
