/*
 * Applies the Saturate operator to a 32-bit ARGB destination, using an 8-bit alpha-only source
 * that repeats as one pixel, and writes the pixels in place. compose reads the single source byte
 * once and uses the destination's whole extents when no clip is given. It then visits each clip
 * box row by row. The source has no color, so red, green and blue pass through and only the
 * destination alpha can grow.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * compose operation for:
 * 
 * if solid src is only used as src, just render this.
 * 
 * op:OperateSaturate
 * 
 * <br/>
 * srcDepth:8<br/>
 * dstDepth:32<br/>
 * maskDepth:?<br/>
 * <br/>
 * srcRepeat:Yes<br/>
 * srcAlphaMap:None<br/>
 * maskRepeat:UnImportant<br/>
 * maskAlphaMap:UnImportant<br/>
 */
public class ComposeSaturate implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only the first byte is read, since a 1x1 repeating source gives every destination pixel
        // the same alpha.
        byte sv = srcRawStorage[0]; // storage corresponds with scan line units

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {

                // Index of the box's first pixel in this row; the stride counts int pixels per
                // row.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];

                    int faDiv = sv & 0xFF;
                    // Example: source alpha 128 over destination alpha 200 gives fa 255*55/128 =
                    // 109, then da (13952 + 51000 + 127)/255 = 255. A zero source alpha takes the
                    // sentinel, which is clamped to 255, and leaves da equal to the destination
                    // alpha.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDiv;
                    if (fa > 255) fa = 255;
                    // fb = 1 (we just need alpha value)

                    // pre-multiplied:
                    // compute da, dr, dg, db
                    int da = (((sv & 0xFF) * fa) + (255 * (dv >>> 24)) + 127) / 255;
                    if (da > 255) da = 255;

                    int dr = ((dv >>> 16) & 0xFF); // * fdb / 255 => 1
                    int dg = ((dv >>> 8) & 0xFF); // * fdb / 255 => 1
                    int db = ((dv) & 0xFF); // * fdb / 255 => 1

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    dstix++;
                }
            }
        }
    }
}
