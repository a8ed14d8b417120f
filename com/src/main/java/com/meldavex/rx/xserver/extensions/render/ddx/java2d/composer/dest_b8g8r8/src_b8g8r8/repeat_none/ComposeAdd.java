/*
 * Composites a source picture onto a destination by adding each colour channel with saturation,
 * working directly on the int pixel arrays of the two surfaces. The method fetches both buffers
 * and their strides, uses the destination drawable's extents when no clip is given, and moves
 * negative source offsets onto the destination. It then walks each clip box, clamped to the
 * source's footprint, row by row. Each destination pixel is read, summed with the matching source
 * pixel and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination so the source-to-destination
        // mapping is kept: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offset that maps a source column or row to a destination one; the source coordinate is
        // the destination coordinate minus this value.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source rectangle translated into destination space. If they do
            // not overlap, the start lands at or past the end and the row and column loops do not
            // run.
            if(dx1 < srcX + toDestX) dx1 = srcX  + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY  + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2+ toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2+ toDestY;

            for(int y = dy1; y < dy2; y++)
            {
                // Strides count array elements per row, so a row starts at row times stride; the
                // source column is the destination column minus toDestX.
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                for(int x=dx1; x < dx2; x++, ++srcix, ++dstix)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // Low bytes are summed and capped, so 200 + 100 gives 300, which becomes 255.
                    int dr = (sv & 0x000000FF) + (dv & 0x000000FF); if(dr > 0x000000FF) dr = 0x000000FF;
                    int dg = ((sv >>>  8) & 0x000000FF) + ((dv >>>  8) & 0x000000FF); if(dg > 0x000000FF) dg = 0x000000FF;
                    int db = ((sv >>> 16) & 0x000000FF) + ((dv >>> 16) & 0x000000FF); if(db> 0x000000FF) db= 0x000000FF;

                    // Only bits 0 to 23 are set, so the top byte of the written pixel is always
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
