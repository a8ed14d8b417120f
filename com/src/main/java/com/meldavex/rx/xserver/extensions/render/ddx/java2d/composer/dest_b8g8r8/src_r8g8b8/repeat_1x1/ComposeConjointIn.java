/*
 * Scales one solid source colour by a factor fa and writes it to every destination pixel inside
 * the clip without reading the destination. fa is the constant 255, so the written value is the
 * source colour converted from red-high to blue-high order. Only the first source pixel is read,
 * and the coordinate arguments are not used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];
        // With no clip given, the whole destination drawable is filled.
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
                    int faDiv = 0xff;
                    // fa starts at 255 and the cap leaves it at 255.
                    int fa = 0xff;
                    if (fa > 0xff) {
                        fa = 0xff;
                    }
                    // With fa = 255, (s * 255 + 127) / 255 gives back s. For example, source red
                    // 200 gives (51000 + 127) / 255 = 200.
                    int dr = ((((sv >>> 16) & 0xff) * fa) + 127) / 255;
                    int dg = ((((sv >>> 8) & 0xff) * fa) + 127) / 255;
                    int db = (((sv & 0xff) * fa) + 127) / 255;
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                    dstix++;
                }
            }
        }
    }
}
