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
 * Operator:  DisjointOver
 * Mask Format: PICT_r8g8b8
 * Source Data Format: PICT_a1
 * Destination Data Format: PICT_a8r8g8b8
 * Source Repeat: None
 * Mask has Alpha: false
 */
public class ComposeDisjointOver implements IComposer {

	// Color mask image:
	private final BufferedImage maskImage;

    /**
     * Construct a composer with a non-null image mask.
     */
	public ComposeDisjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
    }

	/**
	 * Alpha becomes source-bit coverage plus scaled destination alpha. Color channels are scaled
	 * by a factor from destination alpha and the inverted mask; the source bit does not affect
	 * color.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

        // Get surfaces and information to access them.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage must be int-backed, one packed ARGB pixel per int.
		int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source packs 32 one-bit pixels per int. The int stride times 32 is a row stride in
        // bits, so srcix below is a bit index.
        int srcStride = srcBuffer.getStorageStride() << 5;	// Each 32 bits hold bitmap bits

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
			// A negative source origin is moved to zero and the destination shifted to match.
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
        		// Bit index of this row's first source pixel; the mask index instead uses the
        		// adjusted dstX and dstY.
        		int srcix = ((y-toDestY)*srcStride + (dx1 - toDestX));
        		int dstix = (y*dstStride + dx1);
        		int maskix = ((y-dstY)*maskStride + (dx1 - dstX));

        		// srcix >> 5 picks the int and 31 - (srcix & 0x1f) picks the bit, most significant
        		// first. Bit 33 is bit 30 of int 1.
        		for (int x = (dx1); x < (dx2);x++, srcix++, dstix++, maskix++) {
                	// Raw data  from pixmap. Only take the 1-bit alpha.
                    int sv = (((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1));

                	int dv = dstRawStorage[dstix];		// Destination
                	int mv = maskRawStorage[maskix];	// Mask

                    // DisjointOver combinator equations:
                	int fbDiv = (dv >>> 24);
					// With sv 1 fbAA is 0 whenever destination alpha is nonzero; with sv 0 it is
					// capped to 0xff. A zero alpha gives
					// MAX_VALUE instead of a division by zero, which is capped to 0xff below.
					int fbAA = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * 0xff) * 255 / fbDiv));
					// With sv 1, mask red 0xc0 and alpha 0x80: 63*255/128 = 125. Mask red 0x40 gives
					// 380, which is capped to 0xff.
					int fbRR = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * ((mv >>>  16) & 0xff)) * 255 / fbDiv));
					int fbGG = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * ((mv >>>   8) & 0xff)) * 255 / fbDiv));
					int fbBB = (fbDiv==0?Integer.MAX_VALUE:((0xff - sv * (mv & 0xff)) * 255 / fbDiv));

					// With the cap at 0xff, a zero destination alpha leaves color unchanged:
					// (c*255 + 127)/255 = c.
					fbAA = (fbAA > 0xff) ? 0xff : fbAA;
					fbRR = (fbRR > 0xff) ? 0xff : fbRR;
					fbGG = (fbGG > 0xff) ? 0xff : fbGG;
					fbBB = (fbBB > 0xff) ? 0xff : fbBB;

					// A set source bit contributes 255*255, which alone divides to 0xff. The
					// destination term is added before rounding with 0x7f.
					int da=((((0xff)      * (sv * 0xff)) + (((dv >>> 24))    * fbAA) + 0x7f) / 0xff);
					// The sum can exceed 0xff. An unclamped value shifted left by 24 would lose
					// its high bits and corrupt alpha.
					da = (da > 0xff) ? 0xff : da;

					int dr=((((dv >>> 16) & 0xff) * fbRR) + 0x7f) / 0xff;
					int dg=((((dv >>>  8) & 0xff) * fbGG) + 0x7f) / 0xff;
					int db=((((dv)        & 0xff) * fbBB) + 0x7f) / 0xff;


                	dstRawStorage[dstix] = da<<24 |dr<<16 | dg<<8 | db;
                }
        	}
        }
	}
}
