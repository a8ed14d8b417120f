/*
 * Composites a 1-bit source mask onto a 24-bit RGB destination, keeping only pixels whose mask bit
 * is set and blacking out the rest. compose gets both int arrays, uses the destination's extents
 * when the clip is null, and moves negative source offsets onto the destination. It clamps every
 * clip box to the placed source area and walks it row by row. For each pixel, the source bit
 * selects fb, which scales the destination's three channels.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointInReverse implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // A source row spans the int stride times 32 bits, e.g. 2 ints give 64 bits.
        int srcStride = srcBuffer.getStorageStride() << 5;;

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Folding a negative source origin into the destination keeps them aligned: srcY=-5,
        // dstY=8 becomes srcY=0, dstY=13.
        if (srcX < 0) {dstX -= srcX; srcX = 0;}
        if (srcY < 0) {dstY -= srcY; srcY = 0;}


        // The source's surface translation extends srcX2 and srcY2, the far edges used in the
        // clamp.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // 'clip' box to srcPicture position on the physical drawable
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            // These clamps stop at the source's right and bottom edges in destination space; a box
            // left empty skips both loops.
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2; y++)
            {
                // srcix starts at the bit for source row y-toDestY and column dx1-toDestX, then
                // advances one bit per pixel.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // The leftmost pixel of each int is its highest bit, so srcix=5 reads word 0
                    // shifted right by 26.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix & 0x1f))) & 0x1;
                    int dv = dstRawStorage[dstix];

                    // A clear bit gives 255 and then fb=0, blacking the pixel; a set bit gives 0
                    // and then fb=255, keeping it.
                    int fb = 255*((1*255)-(sv*255))/255; fb = (fb > 255 ? 0 : 255-fb);

                    // Adding 0x7f rounds: fb=255 returns each channel as it was, and fb=0 returns
                    // 0.
                    int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    int dg = (((dv >>>  8) & 0xff) * fb + 0x7f) / 0xff;
                    int db = (((dv       ) & 0xff) * fb + 0x7f) / 0xff;

                    // Only red, green and blue are packed back, so the top byte becomes 0.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8)  | db;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
