/*
 * Rewrites destination pixels inside the clip from their own three low bytes, so each int keeps
 * its colour channels and has the bits above 23 cleared. No source pixel is read. The source
 * offset, width, height and surface translation only bound the rectangle of destination pixels
 * touched. Before the walk, a null clip falls back to the destination extents and negative source
 * offsets are folded into the destination offset, as in the other composers here.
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

public class ComposeAtopReverse implements IComposer {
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

        // Negative source offsets move the destination offset so the touched rectangle stays
        // aligned with where the source would land.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Source size plus its surface translation gives the right and bottom edges of the area in
        // source space; both edges are excluded.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Pixels outside the clamped box are not visited and keep their value.
            if(dx1 < srcX + toDestX) dx1 = srcX  + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY  + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2+ toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2+ toDestY;

            for(int y = dy1; y < dy2; y++)
            {
                int dstix = y*dstStride + dx1;
                for(int x=dx1; x < dx2; x++, ++dstix)
                {
                    int dv = dstRawStorage[dstix];

                    // For example, 0xFF102030 is unpacked to 0x30, 0x20 and 0x10 and written back
                    // as 0x00102030.
                    int dr = (dv & 0x000000FF);
                    int dg = ((dv >>>  8) & 0x000000FF);
                    int db = ((dv >>> 16) & 0x000000FF);

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
