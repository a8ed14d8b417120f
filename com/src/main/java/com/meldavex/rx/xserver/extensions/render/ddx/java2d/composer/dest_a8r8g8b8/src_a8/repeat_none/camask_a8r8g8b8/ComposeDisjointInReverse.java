package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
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
 * Disjoint IN reverse with the per-channel mask. Only the destination is rewritten. The source
 * alpha weights the mask, and its extents limit the area touched.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Disjoint IN reverse, per channel c:
        // fb.c  := 1 - min(1, (1 - Sa(src) * Mc(mask)) / Da(dst)), 0 if Da(dst) == 0
        // dst.c := Dc(dst) * fb.c

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
        final int[] dstData = (int[]) dstBuffer.getRawStorage();
        final int dstScanline = dstBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcData = (byte[]) srcBuffer.getRawStorage();
        final int srcScanLine = srcBuffer.getStorageStride();

        final int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskScanLine = maskImage.getWidth();

        // If there was no destination clip provided then use
        // the extents of the destination drawable.
        Region clip = dstClipOnSurface;
        if(clip == null) {
            IRegionFactory regionFactory = RegionFactory.getInstance();
            clip = regionFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Normalize negative source coordinate into absolute values and correct destination
        // coordinates.
        if(srcX < 0) { dstX -= srcX; srcX = 0; }
        if(srcY < 0) { dstY -= srcY; srcY = 0; }

        final Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcPicMaxX = srcPicture.getDrawable().getWidth() + t.x;
        final int srcPicMaxY = srcPicture.getDrawable().getHeight() + t.y;

        final int xOffs = dstX - srcX;
        final int yOffs = dstY - srcY;

        // Each box is clipped to the source extents, so nothing outside the source footprint
        // changes.
        for(final Box box : clip) {
            int x1 = box.getX1(), y1 = box.getY1();
            int x2 = box.getX2(), y2 = box.getY2();

            // Clip the region box to the source extents in destination coordinates.
            x1 = (x1 < srcX + xOffs) ? srcX + xOffs : x1;
            y1 = (y1 < srcY + yOffs) ? srcY + yOffs : y1;
            x2 = (x2 > srcPicMaxX + xOffs) ? srcPicMaxX + xOffs : x2;
            y2 = (y2 > srcPicMaxY + yOffs) ? srcPicMaxY + yOffs : y2;

            for(int y=y1; y<y2; y++) {
                int srci = ((y-yOffs) * srcScanLine) + (x1-xOffs);
                int dsti = (y * dstScanline) + x1;
                int masi = ((y-dstY) * maskScanLine) + (x1-dstX);
                for(int x=x1; x<x2; x++, dsti++, srci++, masi++) {
                    final byte src0 = srcData[srci];
                    int dst0 = dstData[dsti];
                    int msk0 = maskData[masi];

                    // Compute "fb"
                    int fbCa = dst0 >>> 24;
                    // The destination alpha is the shared divisor for all four mask channels. Da=0
                    // yields MAX_VALUE, which the inversion turns into fb=0, clearing that pixel.
                    // Example: Mc=0, Da=255 gives 255, so fb=0. With Sa=255, Mc=255 gives 0, so fb=255 and the
                    // channel is kept.
                    int fbC0 = (fbCa == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * (msk0 >>> 24) + 127) / 255))) / fbCa);
                    int fbC1 = (fbCa == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * ((msk0 >>> 16) & 0xff) + 127) / 255))) / fbCa);
                    int fbC2 = (fbCa == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * ((msk0 >>> 8) & 0xff) + 127) / 255))) / fbCa);
                    int fbC3 = (fbCa == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * (msk0 & 0xff) + 127) / 255))) / fbCa);

                    // Invert, values above 255 become 0
                    fbC0 = (fbC0 > 255) ? 0 : (255 - fbC0);
                    fbC1 = (fbC1 > 255) ? 0 : (255 - fbC1);
                    fbC2 = (fbC2 > 255) ? 0 : (255 - fbC2);
                    fbC3 = (fbC3 > 255) ? 0 : (255 - fbC3);

                    // Rounded multiply by fb/255: Dc=200, fb=128 gives (25600+127)/255 = 100. The
                    // result never exceeds the input channel.
                    final int res0 = (((dst0 >>> 24) * fbC0) + 127) / 255;
                    final int res1 = ((((dst0 >>> 16) & 0xff) * fbC1) + 127) / 255;
                    final int res2 = ((((dst0 >>> 8) & 0xff) * fbC2) + 127) / 255;
                    final int res3 = (((dst0 & 0xff) * fbC3) + 127) / 255;

                    // Dest = Cd * fb (already pre-multiplied)
                    dstData[dsti] = (res0 << 24) | (res1 << 16) | (res2 << 8) | (res3);
                }
            }
        }
    }

}
