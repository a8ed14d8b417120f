/*
 * Composites one repeated source colour over the destination clip, with a disjoint-over weight on
 * the destination. compose unpacks red, green and blue from source index 0 once. For each pixel in
 * each clip box, it reads the destination channels, adds source*255 to destination*fb, rounds,
 * divides by 255, clamps to 255 and stores the packed result. With fb evaluating to 0, the
 * destination term drops out, so each pixel receives the source colour with its top byte cleared.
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
 * r = src * mask + dst * Fb
 */
public class ComposeDisjointOver implements IComposer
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
        int dr;
        int dg;
        int db;
        int fb;
        int fbDiv;

        int sv;
        int dv;

        // Find the source
        sv = srcRawStorage[0];
        sr = (sv >>> 16) & 0xff;
        sg = (sv >>> 8) & 0xff;
        sb = sv & 0xff;

        // Iterate over the clip regions
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable, so its extents become the region.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int dstix;
            for (int y = dy1; y < dy2; ++y) {
                dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    // The destination channels are unpacked per pixel to supply the dst * Fb term.
                    dv = dstRawStorage[dstix];
                    dr = (dv >>> 16) & 0xff;
                    dg = (dv >>> 8) & 0xff;
                    db = dv & 0xff;

                    // Fb
                    fbDiv = 255;
                    fb = 0;
                    // fb stays 0 because 0 > 255 is false.
                    fb = (fb > 255 ? 255 : 0);
                    // sr*255/255 rounds back to sr; for example, sr of 64 gives (16320 + 0 +
                    // 127)/255 = 64. sr is reused in place, so the next pixel starts from this
                    // same value.
                    sr = ((sr * 255) + (dr * fb) + 127) / 255;
                    // The clamp bounds the sum when fb is nonzero: with source and destination
                    // both 255 and fb of 255, (65025 + 65025 + 127)/255 = 510, which exceeds a
                    // byte.
                    if (sr > 255) sr = 255;
                    sg = ((sg * 255) + (dg * fb) + 127) / 255;
                    if (sg > 255) sg = 255;
                    sb = ((sb * 255) + (db * fb) + 127) / 255;
                    if (sb > 255) sb = 255;

                    // Write dest value
                    dstRawStorage[dstix] = (sr << 16) | (sg << 8) | sb;

                    ++dstix;
                }
            }
        }
    }
}
