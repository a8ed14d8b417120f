/*
 * Composites a 1-bit source mask onto a 24-bit RGB destination, keeping pixels where the mask bit
 * is set and blacking out the rest. compose gets the destination int array and the packed source
 * bits, and uses the destination's extents when the clip is null. It moves negative source offsets
 * onto the destination, then iterates each clip box limited to the placed source. Inside, every
 * pixel's bit sets fb, which scales the three destination channels in turn.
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

public class ComposeDisjointAtopReverse implements IComposer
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
        // The source stride is converted from ints to bits (times 32) so that srcix can step one
        // pixel per bit.
        int srcStride = srcBuffer.getStorageStride() << 5;;

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Negative source coordinates are folded into the destination position: srcX=-4, dstX=0
        // becomes srcX=0, dstX=4.
        if (srcX < 0) {dstX -= srcX; srcX = 0;}
        if (srcY < 0) {dstY -= srcY; srcY = 0;}


        // The source's surface translation widens its right and bottom limits, srcX2 and srcY2,
        // used in the clamp below.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Boxes are half-open, since the loops use <, so x2 and y2 themselves are never written.
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // 'clip' box to srcPicture position on the physical drawable
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            // Clamping can leave dx2<=dx1 or dy2<=dy1, in which case this box writes nothing.
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2; y++)
            {
                // srcix restarts on each row from the source row (y-toDestY) times the bit stride
                // plus the first column.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // Word srcix>>5 holds 32 pixels, leftmost in bit 31; the mask 1 leaves sv as 0
                    // or 1.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix & 0x1f))) & 0x1;
                    int dv = dstRawStorage[dstix];

                    int faDiv = sv*255; int fa = (faDiv == 0 ? Integer.MAX_VALUE : 0/faDiv); if (fa > 255) fa = 255;
                    // The first step gives 255 for a clear bit and 0 for a set one; the second
                    // flips it, so a clear bit yields fb=0 (black) and a set bit yields fb=255
                    // (kept).
                    int fb = 255*((1*255)-(sv*255))/255; fb = (fb > 255 ? 0 : 255-fb);

                    // (c*fb+127)/255 returns c for fb=255 and 0 for fb=0.
                    int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    int dg = (((dv >>>  8) & 0xff) * fb + 0x7f) / 0xff;
                    int db = (((dv       ) & 0xff) * fb + 0x7f) / 0xff;

                    // Storing only three channels leaves the top byte at 0.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8)  | db;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
