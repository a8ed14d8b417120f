/*
 * Scales the existing pixels of a 24-bit destination surface by a per-channel mask image, for the
 * reverse disjoint In operator. compose never reads source pixels. The source picture only bounds
 * the area: each clip box is trimmed to where the source would land after its origin is shifted
 * onto the destination. Each channel of each covered pixel is rewritten in place as the
 * destination value times the mask value over 255, rounded.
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

public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
	this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,int srcX, int srcY, int dstX, int dstY) {
	IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

	ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	int dstStride = surfaceBuffer.getStorageStride();

	// getData hands back a copy of the mask raster, so this array is only read. The cast fails
	// unless the mask is backed by ints.
	int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
	int maskStride = this.maskImage.getWidth();

	// A null clip stands for the whole destination drawable.
	if (dstClipOnSurface == null) {
	    dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	}
	// A negative source origin is set to zero and dstX or dstY grows by the same amount, which
	// also moves where the mask starts.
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

	    // A box emptied by trimming leaves dx1 >= dx2 or dy1 >= dy2, and nothing is written.
	    for (int y = dy1; y < dy2; y++) {
		int dstix = (y * dstStride) + dx1;
		// Mask column 0 lines up with the adjusted dstX, and mask row 0 with the adjusted dstY.
		int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
		for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
		    int dv = dstRawStorage[dstix];
		    int mv = maskRawStorage[maskix];

		    //
		    // Dca' = Dca * Fb, with Fb taken from the
		    // mask component.
		    //

		    int fbDiv = 0xFF;

		    // With fbDiv fixed at 0xFF this is 255 * (255 - m) / 255, which is exactly 255 - m, so
		    // the value stays within 0..255.
		    int fbR = (fbDiv * (fbDiv - ((mv >>> 16) & 0xff))) / 255;
		    int fbG = (fbDiv * (fbDiv - ((mv >>> 8) & 0xff))) / 255;
		    int fbB = (fbDiv * (fbDiv - ((mv) & 0xff))) / 255;

		    // The value never exceeds 0xFF, so this always yields 0xFF - (0xFF - m) = m. Mask 255
		    // leaves the channel unchanged, and mask 0 clears it.
		    fbR = fbR > 0xFF ? 0x00 : 0xFF - fbR;
		    fbG = fbG > 0xFF ? 0x00 : 0xFF - fbG;
		    fbB = fbB > 0xFF ? 0x00 : 0xFF - fbB;

		    // This is a rounded product. For example, destination 200 with mask 128 gives (25600 +
		    // 127) / 255 = 100.
		    int dr = (((((dv >>> 16) & 0xff) * fbR)) + (0xFF / 2)) / 255;
		    int dg = (((((dv >>> 8) & 0xff) * fbG)) + (0xFF / 2)) / 255;
		    int db = ((((dv & 0xff) * fbB)) + (0xFF / 2)) / 255;

		    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
		}
	    }
	}
    }
}
