/*
 * Writes each destination pixel covered by both the clip and the placed source as the source color
 * scaled, channel by channel, by the matching channel of a component-alpha mask. The old
 * destination value is never read. compose first resolves the three int arrays and moves a
 * negative source origin into the destination offset. It then narrows every clip box to the source
 * span and walks it row by row with running source, destination and mask indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointIn implements IComposer {
    /**
     * Mask whose pixel (0,0) lines up with destination point (dstX, dstY), as the mask index below
     * shows; its red, green and blue bytes weight the matching source channels.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs the destination buffer to hold packed int pixels; other storage types
        // throw ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData returns a copied Raster, so this array is a per-call snapshot of
        // the mask; the cast needs an int-backed image, and the image width serves as row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip, the whole extents of the destination drawable are eligible.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination is shifted by the same
        // amount, so the skipped source columns are not drawn; e.g. srcX=-3, dstX=10 becomes
        // srcX=0, dstX=13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Exclusive right and bottom edges of the source in its surface coordinates: its size plus
        // the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Source-to-destination offset; since srcX+toDestX equals dstX, the left and top clamps
        // below start at the adjusted destination origin.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is narrowed to the span the source covers; a box wholly outside ends with
            // x2<=x1 or y2<=y1, and then no row or column runs.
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

            for (int y = dy1; y < dy2; y++) {
                // Start indices for the row: source in its own surface coordinates, destination in
                // surface coordinates, mask relative to (dstX, dstY); all three advance by one per
                // column.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int faR;
                    int faG;
                    int faB;
                    int sv = srcRawStorage[srcix];
                    int dr;
                    int dg;
                    int db;
                    int mv = maskRawStorage[maskix];


                    // Mask channels come from bits 16-23, 8-15 and 0-7, the same layout the source
                    // is read with below.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8)  & 0xff;
                    int faDivB = (mv)        & 0xff;

                    // A zero mask channel yields MAX_VALUE and any other value yields 0. The next
                    // step turns these into a factor of 0 or 255, so the source channel is either
                    // weighted by its mask channel or cleared.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);

                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // This is a rounded multiply by mask*factor/255. For example, source 200 under
                    // mask 255 gives (200*255+127)/255 = 200.
                    dr = (((sv >>> 16) & 0xff) * faDivR * faR / 0xFF + 0x7F) / 0xFF;
                    dg = (((sv >>> 8)  & 0xff) * faDivG * faG / 0xFF + 0x7F) / 0xFF;
                    db = (((sv)        & 0xff) * faDivB * faB / 0xFF + 0x7F) / 0xFF;

                    // Red goes to the low byte and blue to bits 16-23, the reverse of the source
                    // order, and the top byte is written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
