/*
 * Combines two terms computed from each destination byte and stores the result back into the
 * destination picture's byte buffer over the clip region. The area is bounded by the rectangle the
 * shifted source covers. The source contributes only its size and surface translation, not pixels.
 * One term is the byte's complement scaled by 255 and the other is the byte scaled by a factor sb;
 * their rounded sum divided by 255 is written in place.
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

public class ComposeConjointXor implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

/*Now lets find area to fill and APPLYYY!*/
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        if (srcX < 0) {
            //we cant copy out of image - so lets adjust dst coordinate
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        int da, fa, sb;
        int dv, faTmp, sbTmp;
        int x, y, dstix;

        Point transSrc = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcMaxX = srcPicture.getDrawable().getWidth() + transSrc.x;
        int srcMaxY = srcPicture.getDrawable().getHeight() + transSrc.y;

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

                // Start of this row inside the box; rows are dstStride bytes apart and each pixel
                // is one byte.
                dstix = y * dstStride + x1;


                for (x = x1; x < x2; x++, dstix++) {
                    dv = (int) dstRawStorage[dstix];

                    fa = 0xff * (dv & 0xff) / 0xff;

                    // fa never exceeds 255, so faTmp is 255 minus the unsigned byte.
                    faTmp = fa > 0xff ? 0x00 : 0xff - fa;

                    sbTmp = 0xff & dv;
                    // A zero byte uses Integer.MAX_VALUE to avoid dividing by zero; any other byte
                    // gives a quotient of at least 255.
                    sb = sbTmp == 0 ? Integer.MAX_VALUE : 65025 / sbTmp;


                    // Both 255 and every larger quotient map to 0, so sb ends at 0 for every
                    // input.
                    sb = sb > 0xff ? 0x00 : 0xff - sb;

                    // With sb at 0 this is (255 * faTmp + 127) / 255, which rounds down to faTmp;
                    // e.g. byte 200 gives (14025 + 127) / 255 = 55, so the clamp below never fires
                    // and the byte is inverted.
                    da = (0xFF * faTmp+ sbTmp * sb + 127) / 255;

                    if (da > 0xff) {
                        da = 0xff;
                    }

                    dstRawStorage[dstix] = (byte) da;
                }//for each pixel
            }//for each line
        }//for each RG

    }
}
