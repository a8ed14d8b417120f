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
 * PictOpDisjointAtop implementation.\n
 * Disjoint ATOP.\n
 * \n
 * The result of the source OVER the destination is clipped to return from the
 * source where they disjointly cover, and from the destination where they
 * disjointly do not cover.\n
 * <p>
 * <code>
 * <pre>
 * ca = Cs*min(1, Ab/Aa) + Cd*Ab*max(1 - Ab/As, 0)
 * ra = union(As, Ad) - min(As, Ad);
 *
 * ra = max(As, Ad);
 *
 * max(1 - Ab/As, 0) = 0 if Ab &gt; As,
 * 						1 - Ab/As otherwise
 *
 * if Ab &gt; As,
 * 	ca = Cs*Ab/As + Cd*Ab*(1- Ab/As) otherwise
 * 	ca = Cs + Cd*Ab
 * </pre>
 * </code>
 * </p>
 */
public class ComposeDisjointAtop implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Writes result alpha into the A8 destination for each clip box, only where the source placed
	 * at (dstX, dstY) lies. Source and destination storage must both be byte arrays, one byte per
	 * pixel.
	 */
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
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		//TODO repattern
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
				dstPicture.getDrawable().getDrawableExtents());

		// Clamping a negative source origin shifts the destination origin equally, so toDestX
		// keeps its value.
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

			// Limit the box to the source extent mapped into destination space. Ranges are
			// half-open, and an empty range skips the loops.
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
			int faDivA, faA, fbDiv, fbA;
			for (int y = dy1; y < dy2; y += 1) {
				srcix = (((y - toDestY) * srcStride) + (dx1 - toDestX));
				dstix = (((y * dstStride) + dx1));
				maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
				for (int x = dx1; x < dx2; x += 1) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					// faA = 0xFF - (0xFF*(0xFF-Ad))/As, or 0 where that quotient exceeds 0xFF or As
					// is 0; As=200, Ad=64 gives 0xFF - 243 = 12.
					faDivA = (sv & 0xFF);
					faA = (0xFF - (dv & 0xFF));
					if  (faDivA != 0 && (0xFF * faA)/ faDivA  <=  0xFF) {
						faA = 0xFF - ((0xFF * faA) / faDivA );
					} else {
						faA = 0;
					}

					fbDiv = (dv & 0xFF);
					// fbA = (0xFF-As)*0xFF/Ad. Ad=0 is treated as unbounded and clamped to 0xFF
					// below, where it multiplies Ad=0.
					if (fbDiv != 0) {
						fbA = (0xFF - (sv & 0xFF)) * 0xFF /  fbDiv ;
					} else {
						fbA = Integer.MAX_VALUE;  //inifinity
					}

					if (fbA > 0xFF) {
						fbA = 0xFF;
					}

					// Adding 0x7F rounds to nearest. As=100, Ad=200 gives faA 115, fbA 197 and
					// (11500+39400+127)/255 = 200.
					da = (((( ((sv & 0xFF) * faA) +
						((dv & 0xFF) * fbA) ) ) + 0x7F) / 0xFF);

					if (da > 0xFF) {
						da = 0xFF;
					}

					dstRawStorage[dstix] = (byte)da;

					srcix += 1;
					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
