/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region, box by
 * box and row by row. An index into an int-packed mask image placed at (dstX, dstY) is kept in
 * step. Each new byte is the source factor derived from the old destination alpha, with no
 * destination term.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask width doubles as its row stride.
        int[]maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip becomes a region spanning the drawable's extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y<dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Boxes must fall inside the mask as placed at (dstX, dstY), or indexing leaves
                // the array.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix], mv = maskRawStorage[maskix];
                        // 255*a/255 is exact, so faA equals the old alpha: dv=77 gives 19635/255 =
                        // 77, and the byte is written back unchanged.
                        int faDivA = 255, faA = 255 * (dv&0xff) / 255;

                        if (faA>255) faA = 255;

                        int da = faA;
                        dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    ++maskix;
                }
            }
        }
    }
}
