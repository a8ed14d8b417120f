/*
 * Blends one solid source colour into the destination as source * fa + destination * fb, scaled by
 * 255 and rounded to nearest. Both factors are fixed constants, fa = 255 and fb = 255 - 255 = 0,
 * so each pixel inside the clip becomes the source colour converted to blue-high order. Only the
 * first source pixel is read, and the coordinate arguments are not used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // The single source pixel, in red-high order, used for every destination pixel.
        int sv = srcRawStorage[0];
        // With no clip given, the whole destination drawable extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int faDiv = 0xff;
                    // fa starts at 255 and the cap leaves it there, so the source term keeps full
                    // weight.
                    int fa = 0xff;
                    if (fa > 0xff) {
                        fa = 0xff;
                    }
                    int fbDiv = 0xff;
                    // fb starts at 255 and is not over 255, so the else branch turns it into 255 -
                    // 255 = 0 and the destination drops out of the sum.
                    int fb = 0xff;
                    if (fb > 0xff) {
                        fb = 0;
                    } else {
                        fb = 0xff - fb;
                    }
                    // With fa = 255 and fb = 0, this reduces to (s * 255 + 127) / 255 = s. For
                    // example, source red 77 gives (19635 + 127) / 255 = 77, so the 255 cap is
                    // never reached.
                    int dr = (((sv >>> 16) & 0xff) * fa + (dv & 0x000000ff) * fb + 127) / 255;
                    if (dr > 0xff) {
                        dr = 0xff;
                    }
                    int dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 0xff) {
                        dg = 0xff;
                    }
                    int db = ((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 127) / 255;
                    if (db > 0xff) {
                        db = 0xff;
                    }
                    // Packed with blue high and red low; the top byte is zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                    dstix++;
                }
            }
        }
    }
}
