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
 * Disjoint OUT reverse with the per-channel mask. Each destination channel is scaled by its own
 * factor. The source alpha weights the mask, and its extents limit the area.
 */
public class ComposeDisjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Disjoint OUT reverse, per channel c:
        // fb.c  := min(1, (1 - Sa(src) * Mc(mask)) / Da(dst)), 1 if Da(dst) == 0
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

                    // Compute "fb" per channel, clamped to 255
                    int fbDiv = (dst0 >>> 24);
                    // Unlike IN reverse, the factor is clamped rather than inverted, so Da=0
                    // (MAX_VALUE) leaves the pixel as it is. Example: Sa=255, Da=128, Mc=64 gives
                    // 255*191/128 = 380, which is clamped to 255.
                    int a0 = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * (msk0 >>> 24) + 127) / 255))) / fbDiv);
                    int a1 = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * ((msk0 >>> 16) & 0xff) + 127) / 255))) / fbDiv);
                    int a2 = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * ((msk0 >>> 8) & 0xff) + 127) / 255))) / fbDiv);
                    int a3 = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * (msk0 & 0xff) + 127) / 255))) / fbDiv);
                    // Clamping here also keeps MAX_VALUE out of the multiplications below.
                    a0 = (a0 > 255) ? 255 : a0;
                    a1 = (a1 > 255) ? 255 : a1;
                    a2 = (a2 > 255) ? 255 : a2;
                    a3 = (a3 > 255) ? 255 : a3;
                    // Rounding example: Dc=128, a=200 gives (25600+127)/255 = 100. Each result
                    // stays within 0..255, so the shifts below cannot spill into neighbouring
                    // channels.
                    final int res0 = (((dst0 >>> 24) * a0) + 127) / 255;
                    final int res1 = ((((dst0 >>> 16) & 0xff) * a1) + 127) / 255;
                    final int res2 = ((((dst0 >>> 8) & 0xff) * a2) + 127) / 255;
                    final int res3 = (((dst0 & 0xff) * a3) + 127) / 255;

                    // Dest = Cd * fb (already pre-multiplied)
                    dstData[dsti] = (res0 << 24) | (res1 << 16) | (res2 << 8) | (res3);
                }
            }
        }
    }

}
