package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * PictOpConjointXor implementation.\n
 * Conjoint XOR.\n
 * \n
 * The result of the source OVER the destination is clipped to return from the
 * destination where they conjointly cover, and from the source where they
 * conjointly do not cover.\n
 * <p>
 * <code>
 * <pre>
 * ca = Cs*Aa*max((1-Ab/Aa), 0) + Cd*Ab*max((1-Aa/Ab), 0)
 * ra = union(As, Ad) - min(As, Ad)
 * ra = min(1, 1 - Aa/Ab + 1 - Ab/Aa)
 *
 * max((1-Ab/Aa), 0) = 0 if Ab &gt; Aa,
 * 						1-Ab/Aa otherwise
 * max((1-Aa/Ab), 0) = 0 if Aa &gt; Ab,
 * 						1-Aa/Ab otherwise
 *
 * ca = 0 if Ab &gt; Aa, Cs*Aa*max((1 - Ab/Aa), 0) + Cd*Ab*max((1 - Aa/Ab), 0) otherwise
 * ra = min(1,  1 - Aa/Ab + 1 - Ab/Aa)
 *
 * ca = Cs*Aa*max((1 - Ab/Aa), 0) + Cd*Ab*max((1 - Aa/Ab), 0)
 * ra = min(1,  1 - Aa/Ab + 1 - Ab/Aa)
 *</pre>
 * </code>
 * </p>
 *
 */
public class ComposeConjointXor implements IComposer {
	/**
	 * The mask is indexed from (dstX, dstY) with its width as the row stride, one int per pixel.
	 */
	private final BufferedImage maskImage; 
	
	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface,
	                    int srcX, int srcY,
	                    int dstX, int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// getData returns a copy of the image as one Raster. The cast holds only for an int-packed
		// mask image.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		//TODO repattern
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
				dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin moves the destination origin by the same amount, so toDestX is
		// unchanged. For example, srcX=-3 and dstX=10 become 0 and 13, and the offset is 13 either
		// way.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
		final int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);
		final int toDestX = (dstX - srcX);
		final int toDestY = (dstY - srcY);

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Clip the box to the source rectangle in destination space. Bounds are half-open, and
			// an inverted result runs no rows.
			if (dx1 < (srcX + toDestX)) {
				dx1 = (srcX + toDestX);
			}

			if (dy1 < (srcY + toDestY)) {
				dy1 = (srcY + toDestY);
			}

			if (dx2 > (srcX2 + toDestX)) {
				dx2 = (srcX2 + toDestX);
			}

			if (dy2 > (srcY2 + toDestY)) {
				dy2 = (srcY2 + toDestY);
			}

			int srcix;
			int dstix;
			int maskix;
			int sv, dv, mv, da;
			int faA, faDivA, fbA, fbDiv;
			for (int y = dy1; y < dy2; y += 1) {
				srcix = (((y - toDestY) * srcStride) + (dx1 - toDestX));
				dstix = (((y * dstStride) + dx1));
				maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
				for (int x = dx1; x < dx2; x += 1) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					// Java bytes are signed, hence the 0xFF masks. faA = 0xFF - (0xFF*Ad)/As, or 0
					// where that quotient exceeds 0xFF or As is 0; As=200, Ad=64 gives 174.
					faDivA = (dv & 0xFF);
					faA = 0xFF;
					if ((sv & 0xFF) != 0 && (((faA * faDivA)/ (sv & 0xFF)) <= 0xFF)) {
						faA = 0xFF - ((faA * faDivA) / (sv & 0xFF));
					} else {
						faA = 0;
					}

					fbDiv = (dv & 0xFF);
					// Ad=0 is treated as an unbounded quotient. As at least Ad gives a quotient of
					// 0xFF or more, so fbA becomes 0.
					if (fbDiv != 0) {
						fbA = ((0xFF * (sv & 0xFF)) / fbDiv) ;
					} else {
						fbA = Integer.MAX_VALUE;  //inifinity
					}

					if (fbA <= 0xFF) {
						fbA = 0xFF - fbA;
					} else {
						fbA = 0;
					}

					// Adding 0x7F rounds the scaled sum to the nearest 0..255 value. As=200, Ad=64
					// gives (34800+127)/255 = 136.
					da = (( ((sv & 0xFF) * faA) +
						(((dv & 0xFF) * fbA)
					) + 0x7F
					) / 0xFF
					);

					if (da > 0xFF) {
						da = 0xFF;
					}

					dstRawStorage[dstix] = (byte) da;

					srcix += 1;
					dstix += 1;

					maskix += 1;
				}
			}
		}
	}
}
