/*
 * Rewrites the one-byte alpha of each destination pixel inside the clip as a weighted sum of two
 * factors, both derived from the old alpha, rounded and capped at 255. compose pulls the
 * destination bytes and stride and the mask image's int pixels, falls back to the drawable's
 * extents without a clip, and folds a negative source origin into the destination offset. Each
 * clip box is clamped to the source rectangle mapped into destination space and walked row by row,
 * one byte per pixel.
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

public class ComposeConjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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

        // Shifting a negative source origin onto the destination keeps them aligned: srcX -5 with
        // dstX 8 becomes srcX 0 and dstX 13.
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

            // srcX + toDestX equals dstX, so boxes start no earlier than the destination origin
            // and end no later than the translated source edges.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask row and column count from dstX and dstY, so the mask must cover the clipped
                // area starting at the destination origin.
                int maskix = (y- dstY) * maskStride + (dx1- dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = (int) dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // XOR: ADD with generalized limits (pra: {1 - min[B(Ab/Aa), 1], 1 - min[1, A(Aa/Ab)]},  {maxMin[B(Ab/Aa), 1], maxMin[A(Aa/Ab), 1]})
                    // NOTE: a zero dest alpha is treated as an infinite ratio
                    int faDivA = 0xff;
                    int faA = (faDivA * (dv & 0xff)) / 0xff; //  A(Aa/Ab))
                    faA = (faA > 0xff) ? 0 : (0xff - faA); // 1 - min[1, A(Aa/Ab)]

                    int fbDiv = (((dv & 0xff)));
                    int fbA = (fbDiv == 0) ? 0x7fffffff : ((0xff * 0xff) / fbDiv); // B(Ab/Aa)
                    fbA = (fbA > 0xff) ? 0 : (0xff - fbA); // 1 - min[B(Ab/Aa), 1]

                    // Tracing alpha 64: faA = 191, 65025 / 64 = 1016 exceeds 255 so fbA = 0, and
                    // da = (191 * 255 + 0 + 127) / 255 = 191.
                    int da = ((faA * 0xff) + ((dv & 0xff) * fbA) + 0x7f) / 0xff;
                    if (da > 0xff) da = 0xff;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
