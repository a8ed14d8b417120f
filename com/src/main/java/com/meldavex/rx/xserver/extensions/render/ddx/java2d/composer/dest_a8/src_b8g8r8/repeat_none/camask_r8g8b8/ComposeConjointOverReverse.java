/*
 * Recomputes the one-byte alpha of each destination pixel inside the clip as a factor derived from
 * the old alpha plus the old alpha itself, capped at 255. compose reads the destination bytes and
 * stride and the mask image's int pixels, composites the whole drawable extent when the clip is
 * null, and folds a negative source origin into the destination offset. Each clip box is narrowed
 * to the source rectangle in destination coordinates and visited row by row.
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

public class ComposeConjointOverReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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

        // A negative source origin moves the destination origin by the same amount, e.g. srcX -4
        // with dstX 20 becomes srcX 0 and dstX 24.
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

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed from the destination origin, so its row is y - dstY and
                // its column starts at dx1 - dstX.
                int maskix = (y- dstY) * maskStride + (dx1- dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = (int) dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // OVER_REVERSE: conjoint Fa plus dest alpha, clamped
                    int faDivA = 0xff;
                    // faA works out to the destination alpha, and the next line turns it into 255
                    // minus that alpha.
                    int faA = (faDivA * ((dv) & 0xff)) / 0xff;
                    faA = (faA > 0xff) ? 0 : (0xff - faA);
                    // With alpha 64: 191 + 64 = 255; the clamp below bounds the sum before the
                    // byte cast.
                    int da = (faA + ((dv) & 0xff));
                    if (da > 0xff) da = 0xff;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
