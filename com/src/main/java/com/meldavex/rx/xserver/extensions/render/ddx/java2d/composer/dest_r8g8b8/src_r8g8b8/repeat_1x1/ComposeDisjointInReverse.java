/*
 * Rewrites each destination pixel inside the clip from its own channels, scaled by a disjoint
 * factor fb. compose unpacks red, green and blue from the destination int, multiplies each by fb
 * with rounding, and packs them back at the same index. The source picture is not read. Since fb
 * evaluates to 255, the channels come back unchanged and only the top byte of each pixel is
 * cleared.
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
 * r = (dst * mask) * Fb
 */
public class ComposeDisjointInReverse implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Init
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int dr;
        int dg;
        int db;
        int fb;
        int fbDiv;
        int dv;

        // Iterate over the clip regions
        if (dstClipOnSurface == null) {
            // Without a clip, the drawable's full extents are composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int dstix;
            for (int y = dy1; y < dy2; ++y) {
                // dstix indexes the flat int array; it starts at the box's first column in this
                // row and advances by one per pixel.
                dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    dv = dstRawStorage[dstix];
                    dr = (dv >>> 16) & 0xff;
                    dg = (dv >>> 8) & 0xff;
                    db = dv & 0xff;

                    // Fb
                    fbDiv = 255;
                    fb = 0;
                    // fb is 255 - 0 = 255, so (dr*255 + 127)/255 equals dr; for example, 200 gives
                    // 51127/255 = 200.
                    fb = (fb > 255 ? 0 : 255 - fb); // Fb: Disjoint
                    dr = ((dr * fb) + 127) / 255;
                    dg = ((dg * fb) + 127) / 255;
                    db = ((db * fb) + 127) / 255;

                    // Write dest value
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                }
            }
        }
    }
}
