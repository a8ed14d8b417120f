/*
 * Recomputes each byte of the destination picture's byte buffer inside the clip region. The area
 * is limited to the rectangle the source would cover once shifted to the destination position.
 * Only the source's width, height and surface translation are read, never its pixels. Each byte is
 * read, passed through the formula below and written back in place, in one pass with no state kept
 * between calls.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointIn implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The raw storage must be a byte array with one byte per pixel; any other storage type
        // fails this cast with a ClassCastException.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

/*Now lets find area to fill and APPLYYY!*/
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Negative source offsets are moved onto the destination, e.g. srcX -3 and dstX 10 become
        // srcX 0 and dstX 13.
        if (srcX < 0) {
            //we cant copy out of image - so lets adjust dst coordinate
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        int da;
        int dv;
        int x, y, dstix;

        Point transSrc = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcMaxX = srcPicture.getDrawable().getWidth() + transSrc.x;
        int srcMaxY = srcPicture.getDrawable().getHeight() + transSrc.y;

        // srcX + dx always equals dstX, so the clamps below make each box start at the destination
        // offset and end at the source's far edge plus the same shift.
        int dx = dstX - srcX, dy = dstY - srcY;

        for (Box rg : dstClipOnSurface) {
            int x1 = rg.getX1();
            int y1 = rg.getY1();
            int x2 = rg.getX2();
            int y2 = rg.getY2();
            if (x1 < srcX + dx) {
                x1 = srcX + dx;
            }
            if (y1 < srcY + dy) {
                y1 = srcY + dy;
            }
            if (x2 > srcMaxX + dx) {
                x2 = srcMaxX + dx;
            }
            if (y2 > srcMaxY + dy) {
                y2 = srcMaxY + dy;
            }

            for (y = y1; y < y2; y++) {

                dstix = y * dstStride + x1;


                for (x = x1; x < x2; x++, dstix++) {
                    dv = (int) dstRawStorage[dstix];

                    // 0xff * d / 0xff is just d for d in 0..255, e.g. 200 gives 51000 / 255 = 200,
                    // so the clamp below never fires and the byte is written back unchanged.
                    da = 0xff * (dv & 0xff) / 0xff;

                    if (da > 0xff) {
                        da = 0xff;
                    }

                    dstRawStorage[dstix] = (byte) da;
                }//for each pixel
            }//for each line
        }//for each RG
    }
}
