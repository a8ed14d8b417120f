/*
 * Composes a source picture over a 24-bit destination surface through a per-channel mask image,
 * for the disjoint Over operator. compose fetches the int arrays behind the source, destination
 * and mask, and moves a negative source origin onto the destination. It then visits each
 * destination clip box trimmed to the source extent. For each pixel, each channel adds the full
 * source value to the destination value scaled by 255 minus the mask channel. The sum is rounded,
 * clamped at 0xFF, and replaces the destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointOver implements IComposer {

    /**
     * Mask pixels use the image width as their row stride, with mask column 0 at destination
     * column dstX.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
	this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,int srcX, int srcY, int dstX, int dstY) {
	// PICT_OP_OVER_DISJOINT
	// PICT_OP_OVER_DISJOINT is defined by:
	// Fa = 1
	// if ( b_alpha > a_alpha )
	// Fb = (1 - a_alpha) / b_alpha;
	// else
	// Fb = 1;
	
	IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

	ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	int dstStride = surfaceBuffer.getStorageStride();

	ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
	int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
	int srcStride = srcBuffer.getStorageStride();

	// getData returns a copy of the raster, so this array is only read. The cast fails unless the
	// mask is backed by ints.
	int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
	int maskStride = this.maskImage.getWidth();

	// A null clip stands for the whole destination drawable.
	if (dstClipOnSurface == null) {
	    dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	}
	// A negative source origin is set to zero and the destination origin is pushed by the same
	// amount, so source, destination and mask stay aligned.
	if (srcX < 0) {
	    dstX -= srcX;
	    srcX = 0;
	}
	if (srcY < 0) {
	    dstY -= srcY;
	    srcY = 0;
	}

	Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
	int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
	int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

	// Adding this offset to a source coordinate gives the destination coordinate it lands on.
	int toDestX = dstX - srcX;
	int toDestY = dstY - srcY;

	for (Box box : dstClipOnSurface) {
	    int dx1 = box.getX1();
	    int dy1 = box.getY1();
	    int dx2 = box.getX2();
	    int dy2 = box.getY2();

	    // Clip to source.
	    if (dx1 < srcX + toDestX) {
		dx1 = srcX + toDestX;
	    }
	    if (dy1 < srcY + toDestY) {
		dy1 = srcY + toDestY;
	    }
	    if (dx2 > srcX2 + toDestX) {
		dx2 = srcX2 + toDestX;
	    }
	    if (dy2 > srcY2 + toDestY) {
		dy2 = srcY2 + toDestY;
	    }

	    // A box emptied by trimming has dx1 >= dx2 or dy1 >= dy2, and the loops write nothing.
	    for (int y = dy1; y < dy2; y++) {
		int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
		int dstix = (y * dstStride) + dx1;
		// The mask is indexed from the adjusted destination origin.
		int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
		for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
		    int sv = srcRawStorage[srcix];
		    int dv = dstRawStorage[dstix];
		    int mv = maskRawStorage[maskix];

		    //
		    // Dca' = Sca + Dca * Fb, with Fb = 1 - mask
		    // component; each result is clamped to 0xFF.
		    //

		    int fbDiv = 0xFF;

		    // With fbDiv fixed at 0xFF this equals 255 - m exactly.
		    int fbR = (fbDiv * (fbDiv - ((mv >>> 16) & 0xff))) / 255;
		    int fbG = (fbDiv * (fbDiv - ((mv >>> 8) & 0xff))) / 255;
		    int fbB = (fbDiv * (fbDiv - ((mv) & 0xff))) / 255;

		    // These clamps never trigger, because 255 - m already lies within 0..255.
		    if (fbR > 0xFF) {
			fbR = 0xFF;
		    }
		    if (fbG > 0xFF) {
			fbG = 0xFF;
		    }
		    if (fbB > 0xFF) {
			fbB = 0xFF;
		    }

		    // This adds the source weighted by 0xFF to the destination weighted by Fb, rounded.
		    // For example, source 100, destination 200 and mask 55 give Fb 200 and (25500 + 40000
		    // + 127) / 255 = 257, which the clamp cuts to 0xFF.
		    int dr = (((0xFF * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fbR)) + (0xFF / 2)) / 255;
		    if (dr > 0xFF) {
			dr = 0xFF;
		    }

		    // Each channel is clamped on its own, so one saturated channel leaves the others as
		    // computed.
		    int dg = (((0xFF * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG)) + (0xFF / 2)) / 255;
		    if (dg > 0xFF) {
			dg = 0xFF;
		    }

		    int db = (((0xFF * (sv & 0xff)) + ((dv & 0xff) * fbB)) + (0xFF / 2)) / 255;
		    if (db > 0xFF) {
			db = 0xFF;
		    }
		    
		    // The clamped channels fill the low 24 bits, and the top byte is written as zero.
		    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
		}
	    }
	}
    }
}
