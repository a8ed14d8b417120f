/*
 * Scales each destination colour channel in the clip by 255 minus the product of the single source
 * alpha byte and the matching mask channel, and stores the pixel back in place. A zero source
 * alpha or a zero mask channel leaves the channel as it was, while an opaque source over a full
 * mask channel clears it. Clip boxes are walked row by row with the destination and mask indices
 * advancing together, and a null clip becomes the drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Scales each destination channel by 255 minus the matching mask channel times the source alpha.
 */
public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination store must be an int array.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // The mask needs a DataBufferInt with rows exactly width ints apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
     
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = (int) box.getX1();
            int dy1 = (int) box.getY1();
            int dx2 = (int) box.getX2();
            int dy2 = (int) box.getY2();
            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask (0, 0) is aligned with destination (dstX, dstY), so clip boxes must fit
                // inside the mask at that offset.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = 255;
                    // Mask red comes from bits 16-23, while destination red is the low byte. For
                    // example, a mask red of 64 under an opaque source gives fbR 191.
                    int fbR = 255*(255 - ((sa * ((mv >>> 16) & 0xff) + 127) / 255))/255;
                    int fbG = 255*(255 - ((sa * ((mv >>> 8) & 0xff) + 127) / 255))/255;
                    int fbB = 255*(255 - ((sa * ((mv >>> 0) & 0xff) + 127) / 255))/255;
                    if (fbR > 255) {
                    	fbR = 255;
                    }
                    if (fbG > 255) {
                    	fbG = 255;
                    }
                    if (fbB > 255) {
                    	fbB = 255;
                    }
                    // Each channel is rounded with +127, so destination red 90 under fbR 128 gives
                    // (11520 + 127) / 255 = 45.
                    int dr = ((dv&0xff)*fbR + 127) / 255;
                    int dg = (((dv>>>8)&0xff)*fbG + 127) / 255;
                    int db = (((dv>>>16)&0xff)*fbB + 127) / 255;
                    // Blue returns to bits 16-23 and red to the low byte, and the top byte is
                    // zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                    
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
