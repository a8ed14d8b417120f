/*
 * Blends an 8-bit alpha source picture into an 8-bit alpha destination picture in place, using the
 * conjoint over-reverse rule, in which the destination acts as the upper layer. A negative source
 * origin shifts the destination offset, and each clip box is trimmed to the area under the source.
 * Pixels are read and written as single bytes through row-stride indexes.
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

public class ComposeConjointOverReverse implements IComposer {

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

        // With no clip, the whole extents of the destination drawable are blended.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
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
            // The source's right and bottom limits come from its width and height plus its surface
            // translation, mapped into destination space by toDestX and toDestY.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int faDiv = (sv & 0xff);
                    // fa is 255 minus 255*dst/src, or 0 once dst reaches src or src is 0. With src
                    // 200 and dst 128, 32640/200 = 163, so fa = 92.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDiv;
                    fa = (fa > 255) ? 0 : 255 - fa;
                    // The rounded result is (200*92 + 255*128 + 127)/255 = 200. When src is 0, fa
                    // is 0 and the pixel keeps its dst value.
                    int da = (((sv & 0xff) * fa + 255 * (dv & 0xff) + 127) / 255);
                    // The clamp keeps the value within one unsigned byte before the narrowing
                    // cast. Bytes above 127 are stored as negative numbers and read back with &
                    // 0xff.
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
