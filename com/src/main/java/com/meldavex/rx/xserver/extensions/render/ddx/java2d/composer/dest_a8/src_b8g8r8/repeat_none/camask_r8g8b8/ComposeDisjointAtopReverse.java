/*
 * Rewrites bytes of an 8-bit-per-pixel destination surface inside the clip region, limited to the
 * rectangle the source drawable covers once it is mapped into destination space. The compose
 * method gets the destination's raw byte array and stride through its drawable's buffer and reads
 * the int pixel array of the mask image stored by the constructor. It then walks every clip box
 * row by row, advancing a destination index and a mask index together. Each written byte is
 * derived from the previous destination byte through two blend factors.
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

@SuppressWarnings("all")
public class ComposeDisjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires the mask raster to be backed by a DataBufferInt; any other buffer type
        // fails with a ClassCastException.
        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride assumes one int per mask pixel and no padding between
        // rows.
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination origin is moved by the
        // same amount, so srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // With srcX 2 and dstX 10 the offset is 8, so a source right edge of 50 limits destination
        // columns to below 58.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // If clamping leaves x1 at or past x2, or y1 at or past y2, the loops below do not run
            // for this box.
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

            // starting Y
            for (int y = dy1; y < dy2; y++) {

                int dstix = (y * dstStride) + dx1;
                // Mask coordinates are relative to dstX/dstY, so destination pixel (dstX, dstY)
                // reads mask entry 0.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                // starting X

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;

                    // Dividing 255 times (255 - d) by 255 is exact and gives 255 - d, so a byte of
                    // 200 gives 55.
                    int faA = 255 * (255 - (dv & 0xFF)) / faDivA;
                    if (faA > 255) {
                        faA = 255;
                    }

                    int dstDiv = (dv & 0xFF);
                    // A zero byte takes Integer.MAX_VALUE, which avoids dividing by zero, and any
                    // other byte gives 0. The next line therefore yields 0 for a zero byte and 255
                    // otherwise.
                    int fbA = (dstDiv == 0 ? Integer.MAX_VALUE : 0 / dstDiv);
                    fbA = fbA > 255 ? 0 : 255 - fbA;

                    // Adding 127 rounds to nearest: a byte of 200 gives (255*55 + 200*255 + 127) /
                    // 255 = 65152 / 255 = 255.
                    int da1 = (255 * faA + (dv & 0xFF) * fbA + 127) / 255;

                    if (da1 > 255) {
                        da1 = 255;
                    }

                    dstRawStorage[dstix] = (byte) da1;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
