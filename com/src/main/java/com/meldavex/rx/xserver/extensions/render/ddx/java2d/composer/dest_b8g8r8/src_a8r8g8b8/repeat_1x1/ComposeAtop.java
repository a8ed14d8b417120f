/*
 * Blends one repeated source pixel over every destination pixel of a clip. Each channel becomes
 * the source byte plus the destination byte scaled by the inverse source alpha, divided by 255
 * with rounding and clamped to 255. The source is sampled only at element 0. A null clip falls
 * back to the destination drawable's extents, and rows are addressed as y times stride plus x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcPixel = srcRawStorage[0];
        if (dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y<dy2; y++)
            {
                int dstIndex = y*dstStride+dx1;
                for (int x = dx1; x<dx2; x++)
                {
                    int dstPixel = dstRawStorage[dstIndex];

                    // ca is 255 minus the source alpha, so alpha 255 drops the destination term
                    // and alpha 0 keeps it whole.
                    int ca = 0xff-(srcPixel>>>24);
                    // Adding 0x7f before dividing by 255 rounds to nearest. With alpha 128 (ca
                    // 127), source 100 and destination 200 give (25500 + 25400 + 127) / 255 = 200.
                    int dr = ((srcPixel>>>16 & 0xff) * 0xff + ( dstPixel & 0xff)*ca + 0x07f ) / 0xff;
                    // The sum can exceed 255: alpha 0 with both bytes at 255 gives 510 before this
                    // clamp.
                    if (dr>255) {dr=255;}
                    int dg = ((srcPixel>>>8&0xff) * 0xff + (  dstPixel>>>8 & 0xff )*ca + 0x07f) / 0xff;
                    if (dg>255) {dg=255;}
                    int db = ((srcPixel&0xff) *0xff + (  dstPixel>>>16&0xff )*ca +0x07f) / 0xff;
                    if (db>255) {db=255;}
                    // Destination bits 0–7 are built from source bits 16–23, and destination bits
                    // 16–23 from source bits 0–7. Bits 24–31 are written as zero.
                    dstRawStorage[dstIndex] = (db << 16) | ( dg << 8 ) | dr;
                    dstIndex++;
                }
            }

        }
    }
}
