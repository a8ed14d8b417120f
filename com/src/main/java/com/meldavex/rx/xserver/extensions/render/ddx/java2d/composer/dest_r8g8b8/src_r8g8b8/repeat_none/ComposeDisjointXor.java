/*
 * Weights both a packed RGB source and a packed RGB destination and writes the result back to the
 * destination inside its clip. A null clip becomes the destination extents, negative source
 * origins are folded into the destination origin, and each clip box is cut to where the source
 * lands. Source and destination are then walked in step, row by row. For each pixel the source
 * factor fa and the destination factor fb both evaluate to 0, so each channel becomes 127/255 = 0
 * and every covered pixel is written as 0.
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

public class ComposeDisjointXor implements IComposer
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

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is shifted into the destination origin; for example srcY = -2,
        // dstY = 5 becomes srcY = 0, dstY = 7, and the offset between them stays the same.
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

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX or toDestY converts a source coordinate into the destination coordinate
        // it lands on.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is cut to the mapped source rectangle, whose end is srcX2 + toDestX. A box
            // lying outside it ends up empty, and its loops are skipped.
            if (dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
            if (dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
            if (dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++)
            {
                // srcix and dstix start at matching pixels, using separate strides, and advance
                // one int per column.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    int sv, dv;
                    int fa, fb, dr, dg, db;
                    sv = srcRawStorage [srcix] ;
                    dv = dstRawStorage[dstix];

                    fa = 255;
                    // fa becomes 255 - 255 = 0, and the clamp to 0..255 leaves it unchanged.
                    fa = (255 - fa)>0?(255 - fa):0;
                    fa = (fa>255)?255:fa;

                    fb = 255;
                    // fb is derived the same way and is also 0.
                    fb = (255 - fb)>0?(255 - fb):0;
                    fb = (fb>255)?255:fb;

                    //dr = (sr*fa + dr*fb + 127)/255
                    dr = (((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff)*fb + 127)/255;
                    if(dr>255)dr=255;
                    //dg = (sg*fa + dg*fb + 127)/255
                    dg = (((sv >>> 8) & 0xff) *fa + ((dv >>> 8) & 0xff)*fb+ 127)/255;
                    if(dg>255)dg=255;
                    //db = (sb*fa + db*fb + 127)/255
                    db = ((sv & 0xff) *fa + (dv& 0xff)*fb+ 127)/255;
                    if(db>255)db=255;

                    // Only the three channels are packed, so the top byte of the destination int
                    // becomes 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
