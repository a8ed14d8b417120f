/*
 * Saturating add of one solid source colour onto each destination pixel inside the clip. Only the
 * first source pixel is read, so srcX, srcY, dstX and dstY play no part and each clip box is
 * filled edge to edge. The source stores red in the high byte and the destination stores it in the
 * low byte, so channels are swapped while adding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // A 1x1 repeating source has a single pixel, read once here and used for every destination
        // pixel.
        int sv = srcRawStorage[0];
        // With no clip given, the whole destination drawable extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int dx1;
        int dy1;
        int dx2;
        int dy2;
        for (Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    // Source red (bits 16-23) is added to destination red (bits 0-7), and the sum
                    // is capped at 255. For example, 200 + 100 = 300 is stored as 255.
                    int dr = ((sv >>> 16) & 0xff) + (dv & 0x000000ff);
                    if (dr > 0xff) {
                        dr = 0xff;
                    }
                    int dg = ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff);
                    if (dg > 0xff) {
                        dg = 0xff;
                    }
                    int db = (sv & 0x000000ff) + ((dv >>> 16) & 0xff);
                    if (db > 0xff) {
                        db = 0xff;
                    }
                    // Repacked blue high and red low, so any top byte in the destination is
                    // cleared.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                    dstix++;
                }
            }
        }
    }
}
