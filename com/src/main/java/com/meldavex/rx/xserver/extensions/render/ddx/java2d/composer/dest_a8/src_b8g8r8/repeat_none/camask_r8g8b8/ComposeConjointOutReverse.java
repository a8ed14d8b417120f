/*
 * Replaces the one-byte alpha of each destination pixel inside the clip with a value computed from
 * that alpha alone, through a factor based on 255*255 divided by it. compose takes the
 * destination's raw bytes and stride and the mask image's int pixels, uses the drawable's extents
 * for a null clip, and folds a negative source origin into the destination offset. Every clip box
 * is clamped to the source rectangle mapped into destination coordinates and walked row by row.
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

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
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
        // The cast requires the mask image to be backed by an int data buffer; any other kind
        // throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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
                // Mask positions are measured from dstX and dstY, so the mask must cover the
                // clipped area from the destination origin onward.
                int maskix = (y- dstY) * maskStride + (dx1- dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    // Java bytes are signed, so the value is masked with 0xff wherever it is used.
                    int dv = (int) dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // OUT_REVERSE: dest alpha scaled by the conjoint Fb
                    // NOTE: a zero dest alpha is treated as an infinite ratio
                    int fbDiv = ((dv) & 0xff);
                    // Traced values: alpha 0 takes the sentinel, alpha 128 gives 508 and alpha 255
                    // gives 255; the next line turns each into 0, and da is then (0 + 127) / 255 =
                    // 0.
                    int fbA = (fbDiv == 0) ? 0x7fffffff : ((0xff * 0xff) / fbDiv);
                    fbA = (fbA > 0xff) ? 0 : (0xff - fbA);
                    int da = ((fbA * ((dv) & 0xff)) + 0x7f) / 0xff;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
