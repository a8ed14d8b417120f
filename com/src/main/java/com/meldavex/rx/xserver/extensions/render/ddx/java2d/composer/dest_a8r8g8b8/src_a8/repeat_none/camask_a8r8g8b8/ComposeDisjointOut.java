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
 * Composes an A8 source onto an A8R8G8B8 destination through a per-channel mask with disjoint OUT.
 * Only the source alpha times the mask alpha matters here, and RGB of written pixels becomes 0.
 */
public class ComposeDisjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Disjoint OUT with an A8 source, only the alpha channel is produced.
        // fa    := min(1, (1 - Da(dst)) / (A(src) * Ma(mask))), 1 if A(src) * Ma(mask) == 0
        // dst   := (A(src) * Ma(mask) * fa) in the alpha channel

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
        final int[] dstData = (int[]) dstBuffer.getRawStorage();
        final int dstScanline = dstBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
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
                // The source, destination and mask indices step in lockstep; their row starts are
                // set once per scanline above.
                for(int x=x1; x<x2; x++, dsti++, srci++, masi++) {

                    final byte src0 = srcData[srci];
                    int dst0 = dstData[dsti];
                    int msk0 = maskData[masi];

                    // Compute "fa" from the source alpha times the mask alpha
                    int msk0Alpha = ((src0&0xff) * (msk0 >>> 24) + 127) / 255;
                    // A zero product gives MAX_VALUE, which the clamp turns into 255. Example:
                    // src=255, Da=200, Ma=100 gives 255*55/100 = 140.
                    int a = (msk0Alpha == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dst0 >>> 24))) / msk0Alpha);
                    if(a>255)
                        a = 255;
                    // msk0Alpha is already the source alpha scaled by Ma; rounded to nearest:
                    // src=255, Ma=100 and fa=140 give (14000+127)/255 = 55.
                    final int res0 = ((msk0Alpha * a) + 127) / 255;

                    // Only the alpha channel is written
                    dstData[dsti] = (res0 << 24);
                }
            }
        }
    }

}
