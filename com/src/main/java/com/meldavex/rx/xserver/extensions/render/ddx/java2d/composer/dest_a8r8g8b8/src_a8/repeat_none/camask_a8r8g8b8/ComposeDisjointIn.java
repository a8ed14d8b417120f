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
 * Composes an A8 source onto an A8R8G8B8 destination through a per-channel A8R8G8B8 mask with
 * disjoint IN. Only the source's own extents are covered; coordinates outside it are never
 * wrapped. RGB of every written pixel ends up 0.
 */
public class ComposeDisjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Disjoint IN with an A8 source, only the alpha channel is produced.
        // fa    := 1 - min(1, (1 - Da(dst)) / (A(src) * Ma(mask))), 0 if A(src) * Ma(mask) == 0
        // dst   := (A(src) * Ma(mask) * fa) in the alpha channel

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
        final int[] dstData = (int[]) dstBuffer.getRawStorage();
        final int dstScanline = dstBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
        final byte[] srcData = (byte[]) srcBuffer.getRawStorage();
        final int srcScanLine = srcBuffer.getStorageStride();

        // The cast needs an int-backed mask raster. Mask pixel (0,0) lines up with (dstX, dstY)
        // after the shift below.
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
        // Shifting dst by the same amount keeps the pixel pairing. For example srcX=-3, dstX=10
        // becomes srcX=0, dstX=13.
        if(srcY < 0) { dstY -= srcY; srcY = 0; }

        final Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcPicMaxX = srcPicture.getDrawable().getWidth() + t.x;
        final int srcPicMaxY = srcPicture.getDrawable().getHeight() + t.y;

        final int xOffs = dstX - srcX;
        final int yOffs = dstY - srcY;

        // A box that clipping leaves empty (x1 >= x2 or y1 >= y2) just runs no iterations.
        for(final Box box : clip) {
            int x1 = box.getX1(), y1 = box.getY1();
            int x2 = box.getX2(), y2 = box.getY2();

            // Clip the region box to the source extents in destination coordinates.
            x1 = (x1 < srcX + xOffs) ? srcX + xOffs : x1;
            y1 = (y1 < srcY + yOffs) ? srcY + yOffs : y1;
            x2 = (x2 > srcPicMaxX + xOffs) ? srcPicMaxX + xOffs : x2;
            y2 = (y2 > srcPicMaxY + yOffs) ? srcPicMaxY + yOffs : y2;

            for(int y=y1; y<y2; y++) {
                // The source is found by undoing the dst offset, the mask relative to dstX/dstY,
                // so all three indices advance together.
                int srci = ((y-yOffs) * srcScanLine) + (x1-xOffs);
                int dsti = (y * dstScanline) + x1;
                int masi = ((y-dstY) * maskScanLine) + (x1-dstX);
                for(int x=x1; x<x2; x++, dsti++, srci++, masi++) {

                    final byte src0 = srcData[srci];
                    int dst0 = dstData[dsti];
                    int msk0 = maskData[masi];

                    // Compute "fa"
                    int fbC0 = ((src0 & 0xff) * (msk0 >>> 24) + 127) / 255;
                    // 255*255 fits easily in an int. MAX_VALUE is never multiplied, because the
                    // inversion below turns it into 0. Example: src=255, Da=128, Ma=255 gives 127,
                    // so fa=128. src=255, Ma=64, Da=0 gives 1016, so fa=0.
                    int fbC1 = (fbC0 == 0) ? Integer.MAX_VALUE : (255 * (255 - (dst0 >>> 24))) / fbC0;

                    // Invert, values above 255 become 0
                    fbC1 = (fbC1 > 255) ? 0 : (255 - fbC1);

                    // fbC0 is the source alpha scaled by Ma. Adding 127 rounds to nearest: src=255,
                    // Ma=255 and fa=128 give 32767/255 = 128.
                    final int res0 = ((fbC0 * fbC1) + 127) / 255;

                    // Only the alpha channel is written
                    dstData[dsti] = (res0 << 24);
                }
            }
        }
    }

}
