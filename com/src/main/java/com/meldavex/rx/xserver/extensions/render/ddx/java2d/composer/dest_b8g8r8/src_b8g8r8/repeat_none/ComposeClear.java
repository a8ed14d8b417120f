/*
 * Sets to zero each destination pixel that lies both in the clip and under the rectangle the
 * source would cover, without reading any source pixels. The source picture supplies only its size
 * and surface translation, and the offsets supply only position. A null clip falls back to the
 * destination drawable's extents.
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

public class ComposeClear implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Folding a negative source offset into the destination keeps the cleared rectangle
        // starting where the first source pixel would land.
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
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping confines the clear to the source footprint; a box outside it yields an
            // empty range and writes nothing.
            if(dx1 < srcX + toDestX) dx1 = srcX  + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY  + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2+ toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2+ toDestY;

            for(int y = dy1; y < dy2; y++)
            {
                // Index of the first pixel of this row segment; strides count ints per row.
                int dstix = y*dstStride + dx1;
                for(int x=dx1; x < dx2; x++, ++dstix)
                {
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
