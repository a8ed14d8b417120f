/*
 * Fills every pixel inside the clip with the source's single alpha byte and zero color, without
 * reading the destination. This is the Src operator for a one-pixel repeating 8-bit source over a
 * 32-bit ARGB surface. compose takes the byte once, falls back to the drawable's full extents for
 * a null clip, and writes each clip box row by row.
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
 * op:OperateSrc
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
public class ComposeSrc implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Every pixel gets this first byte, because the source repeats as a single pixel.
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

                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {

                    // pre-multiplied:
                    int da = (sv & 0xFF);

                    // The alpha-only source carries no color, so the three color bytes are zero
                    // and the 0xFF mask gives an alpha in 0..255. Example: a source byte stored as
                    // -56 reads as 200 and writes 0xC8000000.
                    dstRawStorage[dstix] = (da << 24) | (0 << 16) | (0 << 8) | (0);

                    dstix++;
                }
            }
        }
    }
}
