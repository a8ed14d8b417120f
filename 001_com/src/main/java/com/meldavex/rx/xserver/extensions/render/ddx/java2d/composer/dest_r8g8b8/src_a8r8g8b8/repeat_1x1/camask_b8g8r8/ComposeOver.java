package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Adds the source at full weight (255 * s) to the destination scaled by 255 minus the mask
 * channel.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read, and that one value is used for every destination
        // pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        Iterator<Box> dstClipIter = dstClipOnSurface.iterator();

        while (dstClipIter.hasNext()) {
            Box box = dstClipIter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = 0 + (y * dstStride) + dx1;
                int maskix = 0 + ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The mask keeps red in bits 0-7 and blue in bits 16-23.
                    int fbR = (255 - (0xFF & (mv)));
                    int fbG = (255 - (0xFF & (mv >>> 8)));
                    int fbB = (255 - (0xFF & (mv >>> 16)));
                    // clamp
                    int dr = ((255 * ((sv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) *  fbR) + 127) / 255;
                    // The sum can pass 255. For example, s=200, d=100 and fb=255 give (51000 +
                    // 25500 + 127) / 255 = 300, which is clamped to 255.
                    dr = (dr > 255) ? 255 : dr;
                    int dg = ((255 * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) *  fbG) + 127) / 255;
                    dg = (dg > 255) ? 255 : dg;
                    int db = ((255 * (sv & 0xFF)) + ((dv & 0xFF) * fbB) + 127) / 255;
                    db = (db > 255) ? 255 : db;
					
					// Bits 24-31 of the written pixel are always zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
