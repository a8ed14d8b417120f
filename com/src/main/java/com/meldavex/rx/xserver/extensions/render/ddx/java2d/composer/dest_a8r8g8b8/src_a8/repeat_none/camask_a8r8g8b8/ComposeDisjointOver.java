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
 * Composes an A8 source onto an A8R8G8B8 destination through a per-channel mask with disjoint
 * OVER. The source adds only to alpha; colour comes from the scaled destination.
 */
public class ComposeDisjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Disjoint OVER with an A8 source, per channel c:
        // fb.c  := min(1, (1 - Mc(mask)) / Da(dst)), 1 if Da(dst) == 0
        // a     := min(1, A(src) + Da(dst) * fb.a)
        // rgb   := Dc(dst) * fb.c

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
            // The box bounds stay final. The clipped ends x3/y3 are what the loops use.
            final int x2 = box.getX2(), y2 = box.getY2();

            // Clip the region box to the source extents in destination coordinates.
            x1 = (x1 < srcX + xOffs) ? srcX + xOffs : x1;
            y1 = (y1 < srcY + yOffs) ? srcY + yOffs : y1;
            final int x3 = (x2 > srcPicMaxX + xOffs) ? srcPicMaxX + xOffs : x2;
            final int y3 = (y2 > srcPicMaxY + yOffs) ? srcPicMaxY + yOffs : y2;

            for(int y=y1; y<y3; y++) {
                int srci = ((y-yOffs) * srcScanLine) + (x1-xOffs);
                int dsti = (y * dstScanline) + x1;
                int masi = ((y-dstY) * maskScanLine) + (x1-dstX);
                for(int x=x1; x<x3; x++, dsti++, srci++, masi++) {

                    final byte src0 = srcData[srci];
                    int dst0 = dstData[dsti];
                    int msk0 = maskData[masi];

                    // Compute "fb" per channel, clamped to 255
                    int fbDiv = (dst0 >>> 24);
                    // Da=0 clamps to fb=255, keeping the destination. Example: src=255, Da=200,
                    // Mc=100 gives 255*155/200 = 197.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * (msk0 >>> 24) + 127) / 255))) / fbDiv);
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * ((msk0 >>> 16) & 0xff) + 127) / 255))) / fbDiv);
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * ((msk0 >>> 8) & 0xff) + 127) / 255))) / fbDiv);
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (((src0&0xff) * (msk0 & 0xff) + 127) / 255))) / fbDiv);
                    fbA = (fbA > 255) ? 255 : fbA;
                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // The source alpha is scaled by the mask alpha, and the source term by 255 so
                    // both terms share the /255. Rounding can push the sum past 255, hence the
                    // clamp.
                    int a = (255*(((src0&0xff) * (msk0 >>> 24) + 127) / 255) + ((dst0 >>> 24) * fbA)+127) / 255;
                    a = (a > 255) ? 255 : a;
                    // The colour channels get no source contribution, since an A8 source carries
                    // no colour.
                    final int r = ((((dst0 >>> 16) & 0xff) * fbR)+127) / 255;
                    final int g = ((((dst0 >>> 8) & 0xff) * fbG)+127) / 255;
                    final int b = (((dst0 & 0xff) * fbB)+127) / 255;

                    // The A8 source adds only alpha; colour channels keep Cd * fb
                    dstData[dsti] = (a << 24) | (r << 16) | (g << 8) | (b);
                }
            }
        }
    }

}
