/*
 * Applies the reversed conjoint Out operator with a per-channel mask to an A8R8G8B8 surface,
 * scaling destination pixels in place over the area the source covers. Setup matches the other
 * composers: a missing clip becomes the destination drawable, negative source offsets shift the
 * destination origin, and clip boxes are cut to the source footprint. Per pixel, source alpha
 * times each mask byte is compared with destination alpha, and the inverted ratio scales that
 * destination channel. Source colour is never used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

/**
 * Scales the destination in place by inverted factors from the source alpha times the mask and the
 * destination alpha. The source picture bounds the area, and only its alpha is read.
 */
public class ComposeConjointOutReverse implements IComposer {
    /**
     * Mask whose red, green and blue bytes scale source alpha per channel; its alpha byte is never
     * read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the alpha byte of each source pixel is read from this buffer.
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // With no clip, every destination pixel inside the source footprint is processed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination, so source column 0 lines up with
        // the shifted dstX.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom limits are its drawable size plus the picture's surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip boxes are cut to the source footprint mapped into destination space through
            // toDestX and toDestY.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                // Dst surface coordinates
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) corresponds to destination (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);


                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel factor 1 - min(1, src alpha * mask component / dst alpha), scaled
                    // to 0..255
                    int fbDiv = dv >>> 24;

                    // Alpha takes the source alpha in place of the mask component.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv));
                    // Zero destination alpha gives MAX_VALUE, which is inverted below to factor 0.
                    // Example: src alpha 255, dst alpha 200, mask green 100: 127, inverted to 128.
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * (mv >>> 16 & 0xff) / fbDiv));
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * (mv >>> 8 & 0xff) / fbDiv));
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * (mv & 0xff) / fbDiv));

                    // Any ratio of 255 or more gives factor 0; zero source alpha gives ratio 0, so
                    // the factor is 255 and the destination pixel is left unchanged.
                    fbA = (fbA > 255) ? 0 : 255 - fbA ;
                    fbR = (fbR > 255) ? 0 : 255 - fbR ;
                    fbG = (fbG > 255) ? 0 : 255 - fbG ;
                    fbB = (fbB > 255) ? 0 : 255 - fbB ;

                    // Rounded scaling of each channel: red 200 with factor 128 gives
                    // (25600+127)/255 = 100.
                    int da = (((dv >>> 24) * fbA) + 127) / 255;
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    int db = (((dv & 0xff) * fbB) + 127) / 255;

                    // The scaled pixel replaces the old one in place; where destination alpha is
                    // 0, the whole pixel becomes 0.
                    dstRawStorage[dstix] = da << 24 |
                            dr << 16 |
                            dg << 8 |
                            db;

                    // The indices advance together so that source alpha, destination and mask stay
                    // on the same pixel.
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
