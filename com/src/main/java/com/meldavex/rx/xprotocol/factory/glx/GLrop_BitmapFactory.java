/*
 * Converts the GL Bitmap render command between RawGLrop_Bitmap and two byte forms: the plain wire
 * layout through readBody and writeBody, and the compressed stream through decode and encode. The
 * body is a pixel-storage header (swap and bit-order flags, row length, skip counts, alignment),
 * then a bitmap header (width, height, origin and move floats), then the raw bitmap bytes. The
 * bitmap byte count is not sent as a field. Both readers derive it from the command length through
 * bitmapSize before reading the list. Writers emit the header fields in the same order and then
 * the stored bitmap array.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_BitmapHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Bitmap;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Bitmap.class)
public final class GLrop_BitmapFactory implements IRenderCmdFactory<RawGLrop_Bitmap> {

	public static final GLrop_BitmapFactory instance = new GLrop_BitmapFactory();

	/**
	 * Derives the bitmap byte count as the command length minus the 48-byte fixed part. Any length
	 * below 48 is rejected with IllegalArgumentException, so no negative array size reaches the
	 * readers. For example, length 176 gives 128 bytes, and length 48 gives an empty bitmap.
	 */
	private static int bitmapSize(final int length) {
		final int size = length - 48;
		if (length < 48 || size < 0) {
			throw new IllegalArgumentException("Bitmap command length too short: " + length);
		}
		return size;
	}

	@Override
	public RawGLrop_Bitmap readBody(final int length, final XByteBuffer buffer) {
		final byte swapBytes = buffer.getCARD8asByte();
		final byte lsbFirst = buffer.getCARD8asByte();
		// The two pad bytes bring the flags to four bytes, so the INT32 fields that follow start
		// on a four-byte boundary. writeBody puts the same two pads, while decode and encode carry
		// no pad at all.
		buffer.skipPAD8(2);
		final int rowLength = buffer.getINT32();
		final int skipRows = buffer.getINT32();
		final int skipPixels = buffer.getINT32();
		final int alignment = buffer.getINT32();
		final RawGLX_PixelHeader phdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

		// bitmap data follows the fixed 48-byte command header
		final int bitmapSize = bitmapSize(length);

		// The fields read here total 44 bytes, 20 for the pixel header and 24 for the bitmap
		// header. The 48 subtracted in bitmapSize therefore covers these plus four bytes that this
		// body does not read.
		final int width = buffer.getCARD32asInt();
		final int height = buffer.getCARD32asInt();
		final float xorig = buffer.getFLOAT32();
		final float yorig = buffer.getFLOAT32();
		final float xmove = buffer.getFLOAT32();
		final float ymove = buffer.getFLOAT32();
		// The array is sized before the read so that getLISTofINT8 fills exactly bitmapSize bytes;
		// writeBody later writes back whatever this array holds.
		final byte[] bitmap = new byte[bitmapSize];
		buffer.getLISTofINT8(bitmap, true);
		final RawGLX_BitmapHeader bhdr = new RawGLX_BitmapHeader(bitmapSize, width, height, xorig, yorig, xmove, ymove, bitmap);

		return new RawGLrop_Bitmap(GLXRenderOpcode.X_GLrop_Bitmap, length, phdr, bhdr);
	}

	@Override
	public void writeBody(final RawGLrop_Bitmap command, final XByteBuffer buffer) {
		buffer.putCARD8asByte(command.phdr.swapBytes);
		buffer.putCARD8asByte(command.phdr.lsbFirst);
		buffer.putPAD8(2);
		buffer.putINT32(command.phdr.rowLength);
		buffer.putINT32(command.phdr.skipRows);
		buffer.putINT32(command.phdr.skipPixels);
		buffer.putINT32(command.phdr.alignment);

		buffer.putCARD32asInt(command.bhdr.width);
		buffer.putCARD32asInt(command.bhdr.height);
		buffer.putFLOAT32(command.bhdr.xorig);
		buffer.putFLOAT32(command.bhdr.yorig);
		buffer.putFLOAT32(command.bhdr.xmove);
		buffer.putFLOAT32(command.bhdr.ymove);
		buffer.putLISTofINT8(command.bhdr.bitmap, true);
	}

	@Override
	public RawGLrop_Bitmap decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// The swap and bit-order flags go through the XBoolean enum coder, and encode must use the
		// same enum class to match.
		final byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
		final byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);
		final int rowLength = buffer.decodeINT32();
		final int skipRows = buffer.decodeINT32();
		final int skipPixels = buffer.decodeINT32();
		final int alignment = buffer.decodeINT32();
		final RawGLX_PixelHeader phdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

		final int bitmapSize = bitmapSize(length);

		final int width = buffer.decodeCARD32asInt();
		final int height = buffer.decodeCARD32asInt();
		final float xorig = buffer.decodeFLOAT32();
		final float yorig = buffer.decodeFLOAT32();
		final float xmove = buffer.decodeFLOAT32();
		final float ymove = buffer.decodeFLOAT32();
		final byte[] bitmap = buffer.decodeLISTofINT8(bitmapSize);
		final RawGLX_BitmapHeader bhdr = new RawGLX_BitmapHeader(bitmapSize, width, height, xorig, yorig, xmove, ymove, bitmap);

		return new RawGLrop_Bitmap(GLXRenderOpcode.X_GLrop_Bitmap, length, phdr, bhdr);
	}

	@Override
	public void encode (RawGLrop_Bitmap command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeENUMasByte(command.phdr.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(command.phdr.lsbFirst, XBoolean.class);
		buffer.encodeINT32(command.phdr.rowLength);
		buffer.encodeINT32(command.phdr.skipRows);
		buffer.encodeINT32(command.phdr.skipPixels);
		buffer.encodeINT32(command.phdr.alignment);

		buffer.encodeCARD32asInt(command.bhdr.width);
		buffer.encodeCARD32asInt(command.bhdr.height);
		buffer.encodeFLOAT32(command.bhdr.xorig);
		buffer.encodeFLOAT32(command.bhdr.yorig);
		buffer.encodeFLOAT32(command.bhdr.xmove);
		buffer.encodeFLOAT32(command.bhdr.ymove);
		buffer.encodeLISTofINT8(command.bhdr.bitmap);
	}
}
