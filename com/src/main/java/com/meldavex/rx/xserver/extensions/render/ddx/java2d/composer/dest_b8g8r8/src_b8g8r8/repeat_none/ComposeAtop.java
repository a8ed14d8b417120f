/*
 * Copies source pixels over the destination within the clip, taking the three low bytes of each
 * source int and ignoring the destination's previous value. The setup matches the other composers
 * here. Both pixel buffers and strides are fetched, and a missing clip becomes the destination
 * drawable's extents. Negative source offsets are folded into the destination offset, and each
 * clip box is clamped to the translated source rectangle before a row-by-row walk.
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

public class ComposeAtop implements IComposer {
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

        // Shift a negative source origin onto the destination so the same source pixel still lands
        // on the same destination pixel.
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

            // Each box is limited to destination coordinates from srcX+toDestX up to
            // srcX2+toDestX, with the end excluded. A box outside that range gets an empty span
            // and writes nothing.
            if(dx1 < srcX + toDestX) dx1 = srcX  + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY  + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2+ toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2+ toDestY;

            for(int y = dy1; y < dy2; y++)
            {
                // Source and destination indices advance together by one per column, so only the
                // row starts are computed here.
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                for(int x=dx1; x < dx2; x++, ++srcix, ++dstix)
                {
                    int sv = srcRawStorage[srcix];

                    // For a source value of 0xAA112233 the channels are 0x33, 0x22 and 0x11, and
                    // the write stores 0x00112233, dropping the top byte.
                    int dr = (sv & 0x000000FF);
                    int dg = ((sv >>>  8) & 0x000000FF);
                    int db = ((sv >>> 16) & 0x000000FF);

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
