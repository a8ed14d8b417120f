/*
 * Blends an 8-bit alpha source into an 8-bit alpha destination in place, using the conjoint xor
 * rule, where each side keeps only the part the other does not cover. After moving a negative
 * source origin onto the destination offset, compose trims every destination clip box to the area
 * under the source. For each pixel it derives one factor for the source and one for the
 * destination, then writes back the rounded weighted sum.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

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
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative srcX or srcY is absorbed into the destination origin, so blending starts at
        // source column or row 0.
        if (srcX < 0) {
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

            // Both indexes start at the trimmed box's left edge and step one byte per pixel along
            // the row. Each new row restarts from its own stride offset.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];

                    int faDiv = (sv & 0xff);
                    // fa is 255 minus 255*dst/src, or 0 once dst reaches src or src is 0. With src
                    // 128 and dst 200, 51000/128 = 398, so fa = 0.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDiv;
                    fa = ((fa > 255) ? 0 : 255 - fa);

                    int fbDiv = (dv & 0xff);
                    // fb mirrors fa with the roles swapped. With the same bytes, 32640/200 = 163,
                    // so fb = 92.
                    int fb = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (sv & 0xff)) / fbDiv;
                    fb = ((fb > 255) ? 0 : 255 - fb);

                    // (0 + 200*92 + 127)/255 = 72. Equal src and dst give both factors 0 and a
                    // result of 0, as do src and dst both 0.
                    int da = (((sv & 0xff) * fa + (dv & 0xff) * fb + 127) / 255);
                    if (da > 255) {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte) da;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
