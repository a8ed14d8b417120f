/*
 * Clears the destination clip to zero by scaling one source pixel with a disjoint-out factor of 0.
 * compose reads the source pixel at index 0 and unpacks its red, green and blue bytes. For each
 * box and row of the clip, it multiplies those bytes by fa with rounding and packs the result into
 * the destination int array. Because fa is 0, (v*0 + 127)/255 is 0, so each covered pixel becomes
 * 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * r = (src * mask) * Fa
 */
public class ComposeDisjointOut implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Init
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sr;
        int sg;
        int sb;
        int fa;
        int faDiv;

        int sv;

        // Find the source
        sv = srcRawStorage[0];
        sr = (sv >>> 16) & 0xff;
        sg = (sv >>> 8) & 0xff;
        sb = sv & 0xff;

        // Iterate over the clip regions
        if (dstClipOnSurface == null) {
            // For a null clip, a region spanning the drawable's extents is composited instead.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int dstix;
            for (int y = dy1; y < dy2; ++y) {
                // The row offset is y * dstStride + dx1, and x stops before dx2 because boxes are
                // half-open.
                dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    // Fa
                    faDiv = 255;
                    // The test 0 > 255 is false, so fa is 0.
                    fa = (0 > 255 ? 255 : 0); // FA: Disjoint Out
                    // sr is overwritten in place, so every pixel after the first starts from 0;
                    // the result is 0 in either case.
                    sr = ((sr * fa) + 127) / 255;
                    sg = ((sg * fa) + 127) / 255;
                    sb = ((sb * fa) + 127) / 255;

                    // Write dest value
                    dstRawStorage[dstix] = (sr << 16) | (sg << 8) | sb;

                    ++dstix;
                }
            }
        }
    }
}
