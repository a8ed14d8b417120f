/*
 * Blends a 32-bit ARGB source onto a 32-bit ARGB destination through a per-channel ARGB mask image
 * that is given when the object is built. compose reads the three int arrays and shifts negative
 * source offsets onto the destination. It clamps each destination clip box to the translated
 * source rectangle and rewrites the destination pixels in place. Each channel becomes (source ×
 * (255 − destination alpha) + destination × mask channel + 127) / 255, capped at 255. Each mask
 * channel directly scales how much of that destination channel is kept.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException. Its width serves as its row stride.
     */
    public ComposeAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // get the mask image to operate on via the raw pixels
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip, the destination drawable's full extents are blended.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // check for translation at source and fix
        if (srcX < 0) {
            // A negative source offset moves the destination instead: srcY = -2 and dstY = 5
            // become srcY = 0 and dstY = 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // source extents on the surface
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Source pixels sit at destination minus toDestX and toDestY. The clamps below use these
        // offsets to bound each box by the source extents.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clamp against source extents
            if (dx1 < srcX + toDestX) {
                // A box outside the source ends up with dx1 >= dx2 or dy1 >= dy2, so its loops are
                // skipped.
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

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + ((dx1 - toDestX));
                int dstix = (y * dstStride) + dx1;
                // The mask origin lies under destination (dstX, dstY), because its index subtracts
                // the adjusted destination offset and not toDestX or toDestY.
                int maskix = (((y - dstY) * maskStride) + ((dx1 - dstX)));
                for (int x = dx1; x < dx2; x++) {
                    // composition process
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // fa is shared by all channels and fb comes from the mask per channel. With an
                    // opaque destination, fa = 0 and a channel becomes destination × mask / 255.
                    // With a zero mask, only source × (255 − destination alpha) / 255 remains.
                    final int fa = (255 - (dv >>> 24));
                    final int fbA = mv >>> 24;
                    final int fbR = ((mv >>> 16) & 0xff);
                    final int fbG = ((mv >>> 8) & 0xff);
                    final int fbB = (mv & 0xff);

                    // perform the composition process
                    int da = ((((sv >>> 24) * fa) + ((dv >>> 24) * fbA) + 127) / 255);
                    // The two weighted terms together can approach 510 after division, so each
                    // channel is capped at 255 before packing.
                    if (da > 255) {
                        da = 255;
                    }
                    int dr = ((((sv >>> 16) & 0xff) * fa) + (((dv >>> 16) & 0xff) * fbR) + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = ((((sv >>> 8) & 0xff) * fa) + (((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((sv & 0xff) * fa) + ((dv & 0xff) * fbB) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // generate the new ARGB value
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

                    // The indices step together across a row and are recomputed from y at the
                    // start of the next row.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
