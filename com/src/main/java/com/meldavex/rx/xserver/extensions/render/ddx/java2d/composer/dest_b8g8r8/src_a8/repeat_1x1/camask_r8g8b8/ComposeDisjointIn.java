/*
 * Sets every destination pixel in the clip to zero, or every pixel of the drawable's extents when
 * the clip is null. Neither the source nor the mask values change the outcome, although each mask
 * entry under the clip is still read.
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

public class ComposeDisjointIn implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // The mask must be DataBufferInt-backed and must cover each clip box shifted by (dstX,
        // dstY), since its entries are indexed per pixel.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = (int) box.getX1();
            int dy1 = (int) box.getY1();
            int dx2 = (int) box.getX2();
            int dy2 = (int) box.getY2();
            for (int y = dy1; y < dy2; ++y) {
                // Rows are dstStride ints apart in the destination int array.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int mv = maskRawStorage[maskix];
                    // The whole int is cleared, colour bytes and top byte alike.
                    dstRawStorage[dstix] = 0;
                                                    
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
