/*
 * Blends a packed 24-bit source over a packed 24-bit destination through a per-channel mask that
 * uses the same byte order. Each channel becomes source times 255 plus destination times (255
 * minus mask), divided by 255 and capped at 255. compose settles the clip and the source offset
 * first. It then walks every clip box row by row, keeping three parallel indexes into the source,
 * destination and mask arrays, and writes the results in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeAtop implements IComposer {

    /**
     * Read as ints with red in the low byte, green in bits 8-15 and blue in 16-23, matching the
     * surfaces. The image width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must store one pixel per int; each stride is counted in ints.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole destination drawable becomes the target region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance()
                                            .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //go through src clip and decide region that should be affected
        if (srcX < 0) {
            // Negative source origins are moved onto the destination so the source index never
            // starts before row or column 0: srcY = -2 with dstY = 5 becomes srcY = 0, dstY = 7.
            dstX -= srcX;

            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;

            srcY = 0;
        }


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

            // Clamping the box to the mapped source rectangle keeps srcix inside the source
            // bounds; an empty result makes the row or column loop skip.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                // Subtracting toDestX/Y maps destination coordinates back to source ones, while
                // the mask is anchored at the adjusted (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The destination factor is 255 minus the mask channel, while the source
                    // always counts in full at 255.
                    int fbR = 255 - ((mv) & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - ((mv >>> 16) & 0xFF);

                    // The sum can exceed 255, so it is capped: source red 200, destination red 200
                    // and mask red 0 give (51000 + 51000 + 127) / 255 = 400, which is stored as
                    // 255. The +127 rounds the division to the nearest value.
                    int dr = ((sv & 0xFF) * 255 + (dv & 0xFF) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((sv >>> 8) & 0xFF) * 255 + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((sv >>> 16) & 0xFF) * 255 + ((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Written back in destination byte order with a zero top byte.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }

}
