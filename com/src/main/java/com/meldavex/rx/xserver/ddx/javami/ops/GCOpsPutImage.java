/*
 * Draws X image data onto a drawable. ZPixmap and bitmap data go to one of two reusable IPutImage
 * functors: imageData gives it the destination rectangle in surface coordinates plus the data,
 * then a RectangleGCOp runs it over that rectangle clipped to the GC. XYPixmap data is first
 * rebuilt as a ZPixmap in the shared zBits array and then drawn through the ZPixmap path. validate
 * passes GC state changes to both functors, so either one is ready whichever format comes next.
 */
package com.meldavex.rx.xserver.ddx.javami.ops;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.put.IPutImage;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.put.PutBitmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.put.PutZPixmap;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPutImage;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.nio.ByteBuffer;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GCOpsPutImage implements IGCOpsPutImage {

	/**
	 * bitmapFunc handles every format that is neither XYPixmap nor ZPixmap; zpixmapFunc handles
	 * ZPixmap, including converted XYPixmap data.
	 */
	@NotNull
	private final IPutImage bitmapFunc = new PutBitmap();
	private final IPutImage zpixmapFunc = new PutZPixmap();

	/**
	 * Scratch array for XY to Z conversion, null until the first XYPixmap call; it only grows, and
	 * each conversion overwrites the previous one.
	 */
	@Nullable
	protected byte[] zBits;

	public GCOpsPutImage() {
		zBits = null;
	}


	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		bitmapFunc.validate(gc, stateChanges);
		zpixmapFunc.validate(gc, stateChanges);
	}

	@Override
	public void putImage(Drawable pDraw, GC pGC, int x, int y, int w, int h, int lPad, Imaging format, byte[] pBits, int soff) {
		if (format == Imaging.XYPixmap) {
			putXYByPixel(pDraw, pGC, x, y, w, h, lPad, pBits);
		} else {
			XRectangle dstRect = new XRectangle(x, y, w, h);
			RectangleGCOp rectOp;
			rectOp = new RectangleGCOp(pDraw, pGC, new SingleRectangleIterator(dstRect));
			IPutImage func;
			func = (format == Imaging.ZPixmap) ? zpixmapFunc : bitmapFunc;
			// imageData must run before execute, because the functor keeps the destination and
			// data that execute then draws into each clipped box.
			func.imageData(pDraw.translateAndConvertToSurface(dstRect, pGC), lPad, pBits, 0, ServerImageFormats.getImageFormat(pDraw.getScreen().getServer()));
			rectOp.execute(func);
		}

	}

	@Override
	public void putImage(Drawable pDraw, GC pGC, int x, int y, int w, int h, int lPad, Imaging format, ByteBuffer buffer, int soff, int bufferSize) {
		if (format == Imaging.XYPixmap) {
			// The XY conversion reads a byte array, so the whole buffer from position zero up to
			// its limit is copied out first.
			buffer.position(0);
			final byte[] pBits;
			pBits = new byte[buffer.remaining()];
			buffer.get(pBits);
			putXYByPixel(pDraw, pGC, x, y, w, h, lPad, pBits);
		} else {
			XRectangle dstRect = new XRectangle(x, y, w, h);
			RectangleGCOp rectOp;
			rectOp = new RectangleGCOp(pDraw, pGC, new SingleRectangleIterator(dstRect));
			IPutImage func;
			func = (format == Imaging.ZPixmap) ? zpixmapFunc : bitmapFunc;
			func.imageData(pDraw.translateAndConvertToSurface(dstRect, pGC), lPad, buffer, bufferSize, ServerImageFormats.getImageFormat(pDraw.getScreen().getServer()));
			rectOp.execute(func);
		}
	}

	private void putXYByPixel(Drawable pDraw, GC pGC, int x, int y, int w, int h, int lPad, byte[] pBits) {
		convertXYToZ(w, h, lPad, pBits, pGC.getDepth(), pGC.getPlanemask(), ServerImageFormats.getImageFormat(pDraw.getScreen().getServer()));
		// The converted rows carry no leading pad, so lPad is 0 here; zBits may be longer than
		// this image, and the extra bytes are stale.
		putImage(pDraw, pGC, x, y, w, h, 0, Imaging.ZPixmap, zBits, 0);
	}

	protected void convertXYToZ(int w, int h, int lPad, byte[] pBits, int gcDepth, int gcPlanemask, IImageFormats imageFormats) {
		// Convert a set of 1-bit planes stored in an XY pixmap format over the pixels (in strides) into a ZPixmap in generic format
		final int zStride = imageFormats.stride(w,gcDepth);
		final int zBytes = zStride * h;
		if((zBits == null) || (zBits.length < zBytes)) {
			zBits = new byte[zStride * h];
		}

		final ISurfaceBuffer buffer = SurfaceBuffer.factory(imageFormats,gcDepth,w,h,zBits);

		// Each bitplane row holds w + lPad bits, rounded up by bitmapStride; for example, a 4-byte
		// stride gives 32 bits per row, and with h = 5 each plane spans 20 bytes.
		final int bitsPerStride = imageFormats.bitmapStride(w + lPad) << 3;	// Bitplane bits stored per row
		final int bytesPerPlane = (h * bitsPerStride) >> 3;					// Bitplane bytes stored per plane

		int imageX, imageY;													// Iterators
		byte bitMask;														// Mask for the bit within byte we are targeting
		int widthToCopy = w;												// width of each plane, minus leading bit padding

		for (imageY = 0; imageY < h; imageY++) {
			imageX = 0;

			int pixelIndex = buffer.getPixelIndexForPoint(0,imageY);
			// Bit position of this row's first pixel in the first plane, skipping the lPad padding
			// bits.
			int firstPlaneBitIndex = (imageY * bitsPerStride) + lPad;
			while (imageX < widthToCopy) {
				buffer.getPixel(pixelIndex);
				int pixel = 0;	// Bits are set below from the selected planes

				if (imageFormats.getBitmapBitOrder() == Order.LSBFirst) {
					// For bit index 11, LSBFirst tests mask 0x08 (1 << 3), while MSBFirst tests
					// 0x10 (1 << (7 - 3)).
					bitMask = (byte)(1 << (firstPlaneBitIndex & 7));
				} else {
					bitMask = (byte)(1 << (7 - (firstPlaneBitIndex & 7)));
				}

				// Sample over all bitplanes which are selected by the planemask, from the plane at
				// gcDepth down to and including the zeroth bitplane.
				int plane = gcDepth;
				// The first plane in the data holds pixel bit gcDepth - 1. Adding bytesPerPlane
				// reaches the same pixel in the next, lower plane. Planes outside the planemask
				// still advance but leave their bit at zero.
				int byteIndex = firstPlaneBitIndex >>> 3;
				while (plane > 0) {
					final int planeMask = (1 << (plane - 1));
					if((gcPlanemask & planeMask) != 0) {
						if ((bitMask & pBits[byteIndex]) != 0) {
							// Bit set in bitplane
							pixel |= planeMask;
						}
					}
					plane--;
					byteIndex += bytesPerPlane;
				}

				// Store the pixel
				buffer.putPixel(pixel);

				//	Track progress through the row
				imageX++;
				pixelIndex++;
				firstPlaneBitIndex++;
			}
		}
		// Flushed so the written pixels are in zBits before they are drawn.
		buffer.flushCache();
	}
}
