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
 * Operator:  DisjointInReverse
 * Mask Format: PICT_r8g8b8
 * Source Data Format: PICT_a1
 * Destination Data Format: PICT_a8r8g8b8
 * Source Repeat: None
 * Mask has Alpha: false
 */
public class ComposeDisjointInReverse implements IComposer {

	// Color mask image:
	private final BufferedImage maskImage;

    /**
     * Construct a composer with a non-null image mask.
     */
	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
    }

	/**
	 * For each clip box, scales every destination channel by a factor built from destination alpha
	 * and the inverted source bit times mask channel. The source bits are read one per pixel.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

        // Get surfaces and information to access them.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage must be int-backed, one packed ARGB pixel per int; the stride counts
		// ints per row.
		int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride() << 5;	// Each 32 bits hold bitmap bits
		int dstStride = surfaceBuffer.getStorageStride();

		// Access color mask image
        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed by image width, so the mask raster must be int-backed with no row
        // padding.
        int maskStride = maskImage.getWidth();

        // Create dest region if needed, based on drawable extents:
        if (dstClipOnSurface == null) {
        	// A null clip means the whole destination drawable.
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		// Translate offset for negative source region.
		if (srcX < 0) {
			// A negative source origin is moved to zero and the destination shifted by the same
			// amount, e.g. srcX -3 and dstX 10 become 0 and 13.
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
		// These are exclusive source bounds; a negative translation pulls them in.
		int srcY2 = ((srcPicture.getDrawable().getHeight() + translation.y));

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
	        int dx1 = box.getX1();
	        int dy1 = box.getY1();
	        int dx2 = box.getX2();
	        int dy2 = box.getY2();

	        // Clamp the box to the source rectangle mapped into destination space. If the box
	        // becomes empty, the loops below do nothing.
	        if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
	        if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
	        if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
	        if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

        	for (int y = (dy1); y < (dy2);y++) {
        		int srcix = ((y-toDestY)*srcStride + (dx1 - toDestX));
        		int dstix = (y*dstStride + dx1);
        		// The mask is addressed relative to the adjusted destination origin, so mask pixel
        		// (0,0) lies at (dstX, dstY).
        		int maskix = ((y-dstY)*maskStride + (dx1 - dstX));

        		for (int x = (dx1); x < (dx2);x++, srcix++, dstix++, maskix++) {
                    int sv = (((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1));
                	int dv = dstRawStorage[dstix];		// Destination
                	int mv = maskRawStorage[maskix];	// Mask

                    // DisjointInReverse combinator equations:
                	int fbDiv = (dv >>> 24);
					// A zero destination alpha yields MAX_VALUE instead of a division by zero.
					// That exceeds 0xff and so gives factor 0 below.
					int fbAA = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * 0xff) * 255 / fbDiv));
					// With sv 1, mask red 0xc0 and destination alpha 0x80: 63*255/128 = 125, so the
					// factor becomes 130. Mask red 0x40 gives 380, which is over 0xff, so the
					// factor becomes 0.
					int fbRR = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * ((mv >>>  16) & 0xff)) * 255 / fbDiv));
					int fbGG = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * ((mv >>>   8) & 0xff)) * 255 / fbDiv));
					int fbBB = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * (mv & 0xff)) * 255 / fbDiv));

					// The factor is 0xff minus the quotient, or 0 when the quotient exceeds 0xff.
					fbAA = (fbAA > 0xff) ? 0 : (0xff - fbAA);
					fbRR = (fbRR > 0xff) ? 0 : (0xff - fbRR);
					fbGG = (fbGG > 0xff) ? 0 : (0xff - fbGG);
					fbBB = (fbBB > 0xff) ? 0 : (0xff - fbBB);

					// Adding 0x7f before dividing by 0xff rounds, e.g. (200*130 + 127)/255 = 102.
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
