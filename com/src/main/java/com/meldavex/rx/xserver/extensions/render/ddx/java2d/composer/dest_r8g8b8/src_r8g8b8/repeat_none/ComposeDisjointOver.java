/*
 * Blends a packed RGB source surface onto a packed RGB destination surface inside the destination
 * clip. The source rectangle is mapped onto the destination by the offset toDestX/toDestY, and
 * each clip box is cut to that mapped area. The two surfaces are then walked row by row, each with
 * its own stride. Each channel is combined as 255 times the source plus fb times the destination,
 * rounded and divided by 255. Because fb works out to 0, every covered pixel takes the source's
 * red, green and blue.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOver implements IComposer
{
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A null clip means the whole destination, so a region over the drawable's extents is used
        // in its place.
        if (dstClipOnSurface == null)
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Negative source origins are folded into the destination origin so that both keep the
        // same offset; for example srcX = -4, dstX = 6 becomes srcX = 0, dstX = 10.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's far edges: its width and height plus the translation
        // returned for the source picture. For example width 100, translation 0, srcX 10 and dstX
        // 50 give toDestX 40, and boxes are clipped to x in [50, 140).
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

            if (dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
            if (dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
            if (dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++)
            {
                // srcix maps the row's first destination pixel back to the source, at row y -
                // toDestY and column dx1 - toDestX, with each source row srcStride ints long;
                // srcix and dstix then advance together.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    int sv, dv;
                    int fb, dr, dg, db;
                    sv = srcRawStorage [srcix] ;
                    dv = dstRawStorage[dstix];

                    // source is opaque, so the destination factor is 0
                    fb = 255;
                    // fb becomes 255 - 255 = 0, and the clamp keeps it within 0..255.
                    fb = (255 - fb)>0?(255 - fb):0;
                    fb = (fb>255)?255:fb;

                    //dr = (255*sr + dr*fb + 127)/255

                    dr = (255*((sv >>> 16) & 0xff) + fb *((dv >>> 16) & 0xff)+ 127)/255;
                    // The clamp holds each channel to one byte before it is shifted into place.
                    if(dr>255)dr=255;
                    //dg = (255*sg + dg*fb + 127)/255
                    dg = (255*((sv >>> 8) & 0xff) + fb *((dv >>> 8) & 0xff)+ 127)/255;
                    if(dg>255)dg=255;
                    //db = (255*sb + db*fb + 127)/255
                    db = (255*(sv & 0xff) + fb *(dv& 0xff)+ 127)/255;
                    if(db>255)db=255;

                    // The packed result holds only the three channels, so the destination's top
                    // byte is not kept.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
