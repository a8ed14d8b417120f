/*
 * Scales each destination pixel inside the clip by a per-channel mask and writes it back in place,
 * without reading any source picture. The compose method walks each box of the clip region row by
 * row and, for each destination pixel, reads the mask pixel offset by dstX and dstY. Destination
 * and mask share one layout, with the dr channel in the low byte and db in bits 16 to 23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * This class implements the disjoint IN_REVERSE (REPEAT_1x1) operator of
 * Porter-Duff compositing (as used in X RENDER protocol).
 */
public class ComposeDisjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // getData returns a copy of the mask raster, only read here; the mask must be int-backed.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstix;
        int maskix;
        int dv, mv;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                dstix = y*dstStride + dx1;
                // Destination pixel (x, y) reads mask pixel (x-dstX, y-dstY), so every clip box
                // must map inside the mask.
                maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    int fbDiv = 0xff;
                    // 0xff*(0xff-m)/0xff is exactly 0xff-m, never above 0xff.
                    int fbR = 0xff * (0xff-((mv & 0xff)))/fbDiv;
                    int fbG = 0xff * (0xff-((mv >>> 8) & 0xff))/fbDiv;
                    int fbB = 0xff * (0xff-((mv >>> 16) & 0xff))/fbDiv;
                    // So the else branch applies and fbR equals the mask channel: mask 51 gives
                    // 204, then 255-204 = 51.
                    fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
                    fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
                    fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

                    // Destination 100 with mask 51 gives (5100+127)/255 = 20; the +0x7f rounds to
                    // nearest and the result never exceeds 0xff.
                    int dr = ((dv & 0xff) * fbR + 0x7f) / 0xff;
                    int dg = ((dv >>> 8 & 0xff) * fbG + 0x7f) /0xff;
                    int db = ((dv >>> 16 & 0xff) * fbB + 0x7f) /0xff;

                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++dstix; ++maskix;
                }
            }
        }
    }
}
