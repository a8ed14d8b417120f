/*
 * Rewrites the one-byte alpha of each destination pixel inside the clip from two factors built
 * from the old alpha, then rounds and caps the sum at 255. compose fetches the destination bytes
 * and stride and the mask image's int pixels, uses the drawable's extents for a null clip, and
 * moves a negative source origin onto the destination offset. Each clip box is narrowed to the
 * source rectangle in destination coordinates and walked row by row.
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

public class ComposeDisjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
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

        // For example, srcY -1 with dstY 3 becomes srcY 0 and dstY 4, keeping source and
        // destination origins paired.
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
                // dstix begins at row y's first clipped pixel; maskix uses the same column offset
                // from dstX, so both advance together by one.
                int dstix = y * dstStride + dx1;
                int maskix = (y- dstY) * maskStride + (dx1- dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = (int) dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // ATOP (disjoint): Fa from the inverse dest alpha, Fb clamped to 1
                    // NOTE: a zero dest alpha is treated as an infinite ratio
                    int faDivA = 0xff;
                    // With alpha 64: 255 * 191 / 255 = 191, which the next line turns into 64, the
                    // original alpha.
                    int faA = ((faDivA * (0xff - (dv & 0xff))) / 0xff);
                    faA = (faA > 0xff) ? 0 : (0xff - faA); // 1 - min[1, faA]

                    int fbDiv = (dv & 0xff);
                    // Any nonzero alpha gives 0 / fbDiv = 0; only alpha 0 takes the sentinel,
                    // which the next line caps at 255.
                    int fbA = (fbDiv == 0) ? 0x7fffffff : (0 / fbDiv);
                    fbA = (fbA > 0xff) ? 0xff : fbA; // min[fbA, 1]

                    // Alpha 64 with fbA 0 gives (64 * 255 + 127) / 255 = 64; alpha 0 gives faA 0
                    // and da = 127 / 255 = 0.
                    int da = ((faA * 0xff) + ((dv & 0xff) * fbA) + 0x7f) / 0xff;
                    if (da > 0xff) da = 0xff;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
