package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Operator:  DisjointOutReverse
 * Mask Format: PICT_r8g8b8
 * Source Data Format: PICT_a1
 * Destination Data Format: PICT_a8r8g8b8
 * Source Repeat: None
 * Mask has Alpha: false
 */
public class ComposeDisjointOutReverse implements IComposer {

	// Color mask image:
	private final BufferedImage maskImage;

    /**
     * Construct a composer with a non-null image mask.
     */
	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
    }

	/**
	 * Scales each destination channel by a factor from destination alpha and the inverted source
	 * bit times mask channel. The source bits are read one per pixel.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

        // Get surfaces and information to access them.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage must be int-backed; the stride counts ints per row.
		int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride() << 5;	// Each 32 bits hold bitmap bits
		int dstStride = surfaceBuffer.getStorageStride();

		// Access color mask image
        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Create dest region if needed, based on drawable extents:
        if (dstClipOnSurface == null) {
        	// A null clip means the whole destination drawable.
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		// Translate offset for negative source region.
		if (srcX < 0) {
			// A negative source origin is moved to zero and the destination shifted by the same
			// amount.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY = dstY - srcY;
			srcY = 0;
		}

		// Compensate offsets in case the source is a sub image
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Negative translation means that the source picture is referring to a smaller image within
		// the drawable's data.
		int srcX2 = ((srcPicture.getDrawable().getWidth() + translation.x));
		int srcY2 = ((srcPicture.getDrawable().getHeight() + translation.y));

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
	        int dx1 = box.getX1();
	        int dy1 = box.getY1();
	        int dx2 = box.getX2();
	        int dy2 = box.getY2();

	        // Clamp the box to the source rectangle in destination space; an empty result skips
	        // the loops.
	        if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
	        if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
	        if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
	        if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

        	for (int y = (dy1); y < (dy2);y++) {
        		int srcix = ((y-toDestY)*srcStride + (dx1 - toDestX));
        		int dstix = (y*dstStride + dx1);
        		// Mask pixel (0,0) lies at the adjusted (dstX, dstY).
        		int maskix = ((y-dstY)*maskStride + (dx1 - dstX));

        		for (int x = (dx1); x < (dx2);x++, srcix++, dstix++, maskix++) {
                    int sv = (((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1));
                	int dv = dstRawStorage[dstix];		// Destination
                	int mv = maskRawStorage[maskix];	// Mask

                    // DisjointOutReverse combinator equations:
                	int fbDiv = (dv >>> 24);
					// With sv 1 fbAA is 0 whenever destination alpha is nonzero, so da below is then 0;
					// with sv 0 it is capped to 0xff and da is kept. A
					// zero alpha gives MAX_VALUE instead of a division by zero.
					int fbAA = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * 0xff) * (0xff) / fbDiv));
					// With sv 1, mask red 0xc0 and alpha 0x80: 63*255/128 = 125. Mask red 0x40 gives
					// 380, which is clamped to 0xff.
					int fbRR = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * ((mv >>>  16) & 0xff)) * (0xff) / fbDiv));
					int fbGG = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * ((mv >>>   8) & 0xff)) * (0xff) / fbDiv));
					int fbBB = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * (mv & 0xff)) * (0xff) / fbDiv));

					// Factors are capped at 0xff, so a zero destination alpha leaves every channel
					// unchanged: (c*255 + 127)/255 = c.
					fbAA = (fbAA > 0xff) ? 0xff : fbAA;
					fbRR = (fbRR > 0xff) ? 0xff : fbRR;
					fbGG = (fbGG > 0xff) ? 0xff : fbGG;
					fbBB = (fbBB > 0xff) ? 0xff : fbBB;

					// Adding 0x7f before dividing by 0xff rounds, e.g. (200*125 + 127)/255 = 98.
					int da=((((dv >>> 24))    * fbAA) + 0x7f) / 0xff;
					int dr=((((dv >>> 16) & 0xff) * fbRR) + 0x7f) / 0xff;
					int dg=((((dv >>>  8) & 0xff) * fbGG) + 0x7f) / 0xff;
					int db=((((dv)        & 0xff) * fbBB) + 0x7f) / 0xff;

                	dstRawStorage[dstix] = da<<24 |dr<<16 | dg<<8 | db;
                }
        	}
        }
	}
}
