/*
 * Clears to 0 every destination pixel of a 24-bit RGB surface that falls inside both the clip and
 * the placed area of a 1-bit source. compose uses the destination's extents when the clip is null
 * and moves negative source offsets onto the destination. It then clamps each clip box to the
 * source bounds and walks it pixel by pixel. The source bit is still read for each pixel, but the
 * stored value is 0 whatever the bit.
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

public class ComposeDisjointIn implements IComposer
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
        // The source is indexed in bits, so the stride in ints is multiplied by 32.
        int srcStride = srcBuffer.getStorageStride() << 5;;

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // The overhang of a negative source origin moves to the destination: srcX=-1, dstX=6
        // becomes srcX=0, dstX=7.
        if (srcX < 0) {dstX -= srcX; srcX = 0;}
        if (srcY < 0) {dstY -= srcY; srcY = 0;}


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // With srcX=3 and dstX=20, toDestX=17 maps source column 3 to destination column 20.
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

            // Only the part of the box covered by the source, sized by its width and height plus
            // translation, is cleared; an empty result clears nothing.
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2; y++)
            {
                // Although nothing below depends on the source value, srcix is still computed and
                // advanced in step with dstix.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // The bit for srcix sits in word srcix>>5 at shift 31-(srcix&31).
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix & 0x1f))) & 0x1;

                    int faDiv = sv*255; int fa = (faDiv == 0 ? Integer.MAX_VALUE : 0/faDiv); fa = (fa > 255 ? 0 : 255-fa);

                    // Writing 0 sets red, green, blue and the top byte all to zero.
                    dstRawStorage[dstix] = 0;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
