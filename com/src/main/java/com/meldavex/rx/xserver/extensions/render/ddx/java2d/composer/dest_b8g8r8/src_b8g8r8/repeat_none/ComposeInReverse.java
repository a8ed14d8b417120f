/*
 * Rewrites the destination pixels that lie within both the clip region and the area the source
 * picture would cover, keeping their red, green and blue bytes and clearing the top byte. Each
 * clip box is trimmed against the source extent shifted into destination coordinates. It is then
 * walked row by row through the destination int array. The source buffer is never read; the source
 * picture only supplies its size and translation for the trimming.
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

public class ComposeInReverse implements IComposer {

    @Override
    @SuppressWarnings("all")
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
            int srcY, int dstX, int dstY) {
        //uses PixelBlender function f(sa, da) = b(sa,da)
        //b() = as * ad

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            // A null clip is replaced by a region built from the whole destination drawable's
            // extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //for source box; remove negative offset if needed
        if (srcX < 0) {
            // Shifting dstX by -srcX keeps the offset dstX - srcX fixed, so only the left trim
            // edge moves.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        //cannot draw image beyond image width/height
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom extent includes its surface translation before the offset
        // is added below.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Xclip src surface
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; } //left
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; } //top
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; } //right
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; } //bottom

            for (int y = dy1; y < dy2; y++) {
                // Rows are dstStride ints apart, and the index then steps one int per pixel along
                // the row.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {

                    //fetch values
                    int dv = dstRawStorage[dstix];

                    //blend
                    //keep the destination components
                    int dr = (dv & 0xFF);
                    // Channels are copied unchanged, so 0x7F102030 is stored as 0x00102030; only
                    // the top byte changes.
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = ((dv >>> 16) & 0xFF);

                    //store the calculated pixel deatils
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    //increment pointer
                    dstix += 1;
                }
            }
        }
    }
}
