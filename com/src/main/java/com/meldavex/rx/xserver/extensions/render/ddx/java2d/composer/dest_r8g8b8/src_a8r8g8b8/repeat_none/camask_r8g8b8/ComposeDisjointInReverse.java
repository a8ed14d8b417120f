/*
 * Scales each destination pixel in place, per channel, by the source alpha times the matching mask
 * channel over 255. It covers the destination clip, trimmed to where the source lands. Only the
 * top byte of each source word is used. Destination and mask are read as packed ints, and the
 * result overwrites the destination with 0 in bits 24..31. The mask comes from the constructor,
 * and its top-left is aligned with (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Scales each destination channel by the source alpha times its mask channel. Only the source
 * alpha, the destination and the mask are read; the source picture also bounds the area through its
 * size and surface translation.
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * Per-channel mask as packed ints: red in bits 16..23, green in 8..15, blue in 0..7.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * A null clip means the destination's full extents. All buffers must be int-backed for the
     * casts to succeed. The mask must be large enough for the trimmed area, because mask indices
     * are not limited to its size.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moves a negative source start onto column or row 0 and shifts the destination start to
        // match, so the source-to-destination offset stays fixed.
        if (srcX < 0) {
            dstX =dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY =dstY - srcY;
            srcY = 0;
        }

        // The right and bottom source limits add the surface translation; the left and top limits
        // are srcX and srcY alone.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The trimmed box can end up empty, and then no rows or columns run.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            // Each row starts from the trimmed left edge. The destination index uses surface
            // coordinates directly, the mask index is relative to (dstX, dstY), and the source
            // index is mapped back through toDestX/toDestY.
            for(int y = dy1; y < dy2; y++){
                int dstix = dx1 + y * dstStride;
                int maskix = (dx1 -dstX) + (y - dstY) * maskStride;
                int srcix = (dx1 - toDestX) + (y - toDestY) * srcStride;
                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The unsigned shift yields the alpha byte as 0..255 with no sign extension.
                    int sa = srcRawStorage[srcix] >>> 24;

                    // Example: source alpha 100 and mask red 200 give 20000 / 255 = 78. fbR is
                    // then 177, and the inversion below turns it back into 78.
                    int fbDiv = 255;
                    // 255 * k / 255 is exactly k, so this is 255 minus the source alpha times the
                    // mask channel, over 255, in the range 0..255.
                    int fbR = (255 * (255 - sa * ((mv >>> 16) & 0xFF) / 255)/255);
                    int fbG = (255 * (255 - sa * ((mv >>> 8) & 0xFF) / 255)/255);
                    int fbB = (255 * (255 - sa * (mv & 0xFF) / 255) /255);

                    // Inverting again leaves the source alpha times the mask channel as the factor.
                    fbR = fbR > 255 ? 0 : (255 - fbR);
                    fbG = fbG > 255 ? 0 : (255 - fbG);
                    fbB = fbB > 255 ? 0 : (255 - fbB);

                    // Rounded scale by the factor/255. Example: dest 200 under an opaque source and
                    // mask 128 give (25600 + 127) / 255 = 100.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127)/255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127)/255;
                    int db = (((dv & 0xFF) * fbB) + 127)/255;

                    // Green and blue follow the same path as red. The written word has 0 in bits
                    // 24..31.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // All three indices move one pixel right per column, because each row is
                    // contiguous in its storage.
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
