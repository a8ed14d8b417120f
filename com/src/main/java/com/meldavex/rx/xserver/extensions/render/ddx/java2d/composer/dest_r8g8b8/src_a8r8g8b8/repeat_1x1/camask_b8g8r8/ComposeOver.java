/*
 * Composites a single-pixel source through a per-channel mask onto an alpha-less RGB destination.
 * Each channel adds the source channel times its mask byte to the destination scaled by the
 * remaining coverage. compose reads the source pixel once, then walks each destination clip box
 * row by row, stepping the destination and mask indices together, so that mask pixel (0,0) aligns
 * with destination (dstX, dstY).
 */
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
 * Adds the source weighted by the mask channel (m * s) to the destination scaled by 255 minus
 * the source alpha times the mask channel.
 */
public class ComposeOver implements IComposer {
    /**
     * The mask's int pixels come from a DataBufferInt. Red is in bits 0-7 and blue in bits 16-23.
     */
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
        // The same source pixel at index 0 is used for every destination pixel, with alpha in bits
        // 24-31.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composited, so the mask must reach across all
        // of it from (dstX, dstY).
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
                // Box x2 and y2 are exclusive. Each box must fall inside the mask area placed at
                // (dstX, dstY), or the mask index reads another row or leaves the array.
                int dstix = 0 + (y * dstStride) + dx1;
                int maskix = 0 + ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A zero mask channel gives fb 255 and a zero source term, so (d * 255 + 127)
                    // / 255 leaves that destination channel exactly unchanged.
                    int fbR = (255 - (sv >>> 24) * (0xFF & (mv)) / 255);
                    int fbG = (255 - (sv >>> 24) * (0xFF & (mv >>> 8)) / 255);
                    int fbB = (255 - (sv >>> 24) * (0xFF & (mv >>> 16)) / 255);
                    // clamp
                    int dr = (((0xFF & (mv)) * ((sv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) *  fbR) + 127) / 255;
                    // The sum passes 255 only where a source channel exceeds the source alpha. For
                    // example, an opaque s=200 with mask 128 over d=100 gives fb=127 and (25600 +
                    // 12700 + 127) / 255 = 150.
                    dr = (dr > 255) ? 255 : dr;
                    int dg = (((0xFF & (mv >>> 8)) * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) *  fbG) + 127) / 255;
                    dg = (dg > 255) ? 255 : dg;
                    int db = (((0xFF & (mv >>> 16)) * (sv & 0xFF)) + ((dv & 0xFF) * fbB) + 127) / 255;
                    db = (db > 255) ? 255 : db;
					
					// The pixel is written back as RGB with the top byte 0.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
