/*
 * Composites a 1-bit mask source onto a 24-bit RGB destination by scaling the destination alone.
 * compose gets both raw int arrays and falls back to the destination's full extents when no clip
 * region is passed. It shifts a negative source origin onto the destination, clamps each clip box
 * to the placed source area, and walks it row by row. Each pixel's source bit picks fb: a clear
 * bit leaves the pixel as it was, and a set bit clears it to black.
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

public class ComposeDisjointAtop implements IComposer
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
        // Multiplying the int stride by 32 lets srcix count single bits across rows.
        int srcStride = srcBuffer.getStorageStride() << 5;;

        // Without a clip, the whole destination drawable is a single candidate area before the
        // source clamp below.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Moving the overhang to the destination keeps source and destination aligned: srcY=-2,
        // dstY=5 becomes srcY=0, dstY=7.
        if (srcX < 0) {dstX -= srcX; srcX = 0;}
        if (srcY < 0) {dstY -= srcY; srcY = 0;}


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX and toDestY map a source coordinate to the destination, e.g. srcX=2, dstX=10
        // gives 8.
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

            // The upper clamp uses the source size plus its surface translation; when the clamped
            // box is empty, no pixel is touched.
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2; y++)
            {
                // srcix is the bit offset of the first source pixel in this row: the row times the
                // bit stride, plus the column dx1-toDestX.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // Bit 31-(srcix&31) of word srcix>>5 is read, so the leftmost pixel sits in
                    // the highest bit.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix & 0x1f))) & 0x1;
                    int dv = dstRawStorage[dstix];

                    int faDiv = sv*255; int fa = (faDiv == 0 ? Integer.MAX_VALUE : 0/faDiv); fa = (fa > 255 ? 0 : 255-fa);
                    // fb works out to 255-255*sv: 255 for a clear bit, 0 for a set one; the 255
                    // cap never fires because sv is only 0 or 1.
                    int fb = 255*((1*255)-(sv*255))/255; if (fb > 255) fb = 255;

                    // With rounding via 0x7f, (200*255+127)/255 gives back 200, so fb=255 keeps
                    // the channel exactly.
                    int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    int dg = (((dv >>>  8) & 0xff) * fb + 0x7f) / 0xff;
                    int db = (((dv       ) & 0xff) * fb + 0x7f) / 0xff;

                    // The alpha byte is not carried over; the stored int holds only red, green and
                    // blue.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8)  | db;

                    srcix++;
                    dstix++;
                }
            }
        }
    }

}
