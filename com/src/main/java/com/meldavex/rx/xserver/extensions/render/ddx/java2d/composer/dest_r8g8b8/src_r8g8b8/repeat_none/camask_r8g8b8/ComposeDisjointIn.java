/*
 * Composes a source picture into a 24-bit destination surface through a per-channel mask image,
 * for the disjoint In operator. compose reads the int arrays behind the source, destination and
 * mask. It moves a negative source origin onto the destination and walks each box of the
 * destination clip after trimming it to the source bounds. For each pixel, each channel keeps or
 * drops the source value based only on the matching mask channel. The destination's earlier value
 * is never read and is overwritten.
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

public class ComposeDisjointIn implements IComposer {

    /**
     * Mask pixels use the image width as their row stride, and mask column 0 lines up with
     * destination column dstX. The mask data is fetched again on each compose call.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
	this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,int srcX, int srcY, int dstX, int dstY) {
	// Disjoint In: Fa = max(1 - (1 - b_alpha) / a_alpha, 0), Fb = 0.
	// The destination has no alpha, so b_alpha is 1.

	IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

	ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	int dstStride = surfaceBuffer.getStorageStride();

	ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
	int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
	int srcStride = srcBuffer.getStorageStride();

	// BufferedImage.getData returns a copy of the raster, so this array is only read. The cast
	// fails unless the mask is backed by ints.
	int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
	int maskStride = this.maskImage.getWidth();

	// A null clip stands for the whole destination drawable.
	if (dstClipOnSurface == null) {
	    dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	}

	// A negative source origin is set to zero and the destination origin is pushed by the same
	// amount, so no negative source column is read. For example, srcX = -3 and dstX = 10 become
	// srcX = 0 and dstX = 13.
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

	    // If trimming empties the box, dx1 >= dx2 or dy1 >= dy2, and the loops write nothing.
	    for (int y = dy1; y < dy2; y++) {
		int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
		int dstix = (y * dstStride) + dx1;
		// The mask is indexed from the adjusted destination origin, so a shifted source origin
		// shifts the mask too.
		int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
		for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
		    int sv = srcRawStorage[srcix];
		    int mv = maskRawStorage[maskix];

		    //
		    // Dca' = Sca * Fa
		    //
		    // When a mask component is zero, avoid the
		    // divide and set Fa to zero.
		    //

		    int faDivR = (mv >>> 16) & 0xff;
		    int faDivG = (mv >>> 8) & 0xff;
		    int faDivB = (mv) & 0xff;

		    // A nonzero mask channel gives 0 / m = 0, and a zero channel gives Integer.MAX_VALUE.
		    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
		    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
		    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

		    // Values above 0xFF become 0, and others become 0xFF minus the value. So mask 0 gives
		    // Fa 0 and a zero channel, while any mask from 1 to 255 gives Fa 0xFF and passes the
		    // source channel through.
		    faR = faR > 0xFF ? 0x00 : 0xFF - faR;
		    faG = faG > 0xFF ? 0x00 : 0xFF - faG;
		    faB = faB > 0xFF ? 0x00 : 0xFF - faB;

		    // Adding 127 before dividing by 255 rounds to nearest. For example, source 200 with Fa
		    // 255 gives (51000 + 127) / 255 = 200.
		    int dr = ((((sv >>> 16) & 0xff) * faR) + (0xFF / 2)) / 255;
		    int dg = ((((sv >>> 8) & 0xff) * faG) + (0xFF / 2)) / 255;
		    int db = (((sv & 0xff) * faB) + (0xFF / 2)) / 255;

		    // Channels are repacked into the low 24 bits, and the top byte of the destination word
		    // is left zero.
		    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
		}
	    }
	}
    }
}
