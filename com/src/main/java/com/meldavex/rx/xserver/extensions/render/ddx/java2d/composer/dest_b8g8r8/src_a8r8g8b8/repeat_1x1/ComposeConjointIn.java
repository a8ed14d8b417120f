/*
 * Fills every destination pixel in a clip with the colour of one repeated source pixel, scaled by
 * factorA and rounded; the destination's current pixels are never read. Element 0 of the source
 * storage is the only sample. A null clip becomes the destination drawable's extents, and each row
 * starts at y times stride plus x1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {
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
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcPixel = srcRawStorage[0];
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int factorA;
                    // A zero alpha is mapped to Integer.MAX_VALUE instead of dividing, and the
                    // clamp then makes it 255.
                    int faDivisor = (srcPixel >>> 24);
                    if (faDivisor == 0) factorA = 0x7fffffff;
                    else
                        factorA = (0xff * 0xff) / faDivisor;
                    // 65025 / alpha is never below 255 for alpha from 1 to 255, so after this
                    // clamp factorA is always 255.
                    if (factorA>0xff){factorA=0xff;}
                    // With factorA at 255, (s*255 + 127) / 255 returns s unchanged; for example, s
                    // = 100 gives 25627 / 255 = 100.
                    int dr = (((srcPixel >>> 16 & 0xff) * factorA + 0x07f) / 0xff);
                    int dg = (((srcPixel >>> 8 & 0xff) * factorA + 0x07f) / 0xff);
                    int db = (((srcPixel & 0xff) * factorA + 0x07f) / 0xff);
                    // Source bits 16–23 land in destination bits 0–7, and source bits 0–7 land in
                    // bits 16–23. The top byte is written as zero.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | dr;
                    dstIndex++;
                }
            }

        }
    }
}
