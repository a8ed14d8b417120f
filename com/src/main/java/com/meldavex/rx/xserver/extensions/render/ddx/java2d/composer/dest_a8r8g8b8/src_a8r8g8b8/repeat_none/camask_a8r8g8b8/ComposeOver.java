/*
 * Blends an A8R8G8B8 source onto an A8R8G8B8 destination. Each output channel is the source
 * channel at full weight plus the destination channel scaled by 255 minus the matching mask
 * channel, clamped to 255. The mask is set at construction and read once per pixel; source and
 * destination are raw int arrays from their surface buffers. compose trims each clip box to the
 * source extent in destination space. It then walks source, destination and mask indices together
 * along each row, writing the destination in place.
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

public class ComposeOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage =  (int []) surfaceBuffer.getRawStorage() ;
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // The source buffer must hold an int array like the destination, or the cast throws
        // ClassCastException; its rows are stepped by its own stride, not the destination's.
        int[] srcRawStorage =  (int []) srcBuffer.getRawStorage() ;
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt; its width is its row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip the whole destination drawable is composed
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting dstX by the same amount keeps source and destination pixels paired when a
        // negative source origin is raised to 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

        // Offset used both to trim boxes and, subtracted back, to compute the source index for
        // each destination pixel.
        int toDestX = dstX - srcX;
        int toDestY = dstY  - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source bounds translated into destination space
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
                // Source index is the destination position mapped back into the source
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1 ;
                // Mask indices are relative to dstX/dstY, so mask column 0 pairs with the first
                // destination column composed.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX) ;

                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel destination factors from the inverted component-alpha mask
                    int fbA = 255 - (mv >>> 24) ;
                    int fbR = 255 - ((mv >>> 16) & 0xFF) ;
                    int fbG = 255 - ((mv >>>  8) & 0xFF) ;
                    int fbB = 255 - ((mv) & 0xFF) ;

                    int da, dr, dg, db;

                    // The source term is scaled by neither the mask nor its own alpha, so the sum
                    // can pass 255. Source alpha 200 over destination alpha 100 under mask alpha 0
                    // gives (51000+25500+127)/255 = 300, clamped to 255.
                    da = (( 255 * (sv>>>24)   +
                            ((dv>>>24))    *fbA + 127) / 255);
                    da = da > 255 ? 255 : da;

                    dr = (( 255 * ((sv >>> 16)&0xFF)   +
                            ((dv>>>16)&0xFF)*fbR + 127) / 255) ;
                    dr = dr > 255 ? 255 : dr;

                    dg = (( 255 * ((sv >>> 8)&0xFF)   +
                            ((dv>>> 8)&0xFF)*fbG + 127) / 255) ;
                    dg = dg > 255 ? 255 : dg;

                    db = (( 255 * ((sv)&0xFF)   +
                            ((dv)&0xFF)*fbB + 127) / 255) ;
                    db = db > 255 ? 255 : db;

                    dstRawStorage[dstix] = (da<<24) |
                            (dr<<16) |
                            (dg<<8) |
                            db;

                    // All three indices move together, so source, destination and mask stay on the
                    // same pixel.
                    dstix += 1;
                    srcix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
