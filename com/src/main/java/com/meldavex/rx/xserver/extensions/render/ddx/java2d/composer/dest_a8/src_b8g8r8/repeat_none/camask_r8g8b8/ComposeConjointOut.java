/*
 * Stores, for each destination pixel inside the clip, 255 minus its old alpha, on a surface whose
 * raw storage holds one byte per pixel. compose reads the destination bytes and stride plus the
 * mask image's int pixels, falls back to the drawable's extents when no clip is given, and folds a
 * negative source origin into the destination offset. Each clip box is then narrowed to the source
 * rectangle placed in destination space and walked row by row, one byte at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                             int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination instead: srcX -3 with dstX 10 becomes
        // srcX 0 and dstX 13.
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        if (srcY < 0) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Because srcX + toDestX equals dstX, each box is cut at the destination origin on the
            // left and top and at the translated source size on the right and bottom; a box cut to
            // nothing skips its loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y- dstY) * maskStride + (dx1- dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = (int) dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // OUT (prf: {1 - 1 + min[1, B(Ab/Aa)]}, {0})
                    // NOTE: based on dest alpha only
                    int faDivA = 0xff;
                    // faA equals the destination alpha, so the stored byte is its complement:
                    // alpha 64 gives 191, 0 gives 255, 255 gives 0.
                    int faA = (faDivA * ((dv) & 0xff)) / 0xff;
                    faA = (faA > 0xff) ? 0 : (0xff - faA);
                    int da = faA;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
