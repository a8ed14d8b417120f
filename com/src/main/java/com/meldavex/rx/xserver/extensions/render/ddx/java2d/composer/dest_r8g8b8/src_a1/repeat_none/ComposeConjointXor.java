/*
 * Composites a 1-bit-per-pixel source mask onto a 24-bit RGB destination, changing only the
 * destination's own channels. compose gets both pixel arrays and uses the destination's extents
 * when no clip is given. It moves a negative source origin onto the destination, then walks each
 * clip box, clamped to where the source lands. For every pixel it reads one source bit and scales
 * red, green and blue by a factor fb: a clear bit keeps the pixel and a set bit turns it black.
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

public class ComposeConjointXor implements IComposer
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
        // Source rows are indexed in bits, not ints: the stride in ints times 32, so a stride of 3
        // ints gives 96 bits per row.
        int srcStride = srcBuffer.getStorageStride() << 5;;

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // A negative source origin is pushed onto the destination so the two stay aligned:
        // srcX=-3, dstX=10 becomes srcX=0, dstX=13.
        if (srcX < 0) {dstX -= srcX; srcX = 0;}
        if (srcY < 0) {dstY -= srcY; srcY = 0;}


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
            // srcX+toDestX equals dstX, so these clamps keep every written x at or past dstX and
            // every y at or past dstY.
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            // Right and bottom edges stop at the source width or height plus its surface
            // translation, mapped into destination space; a box emptied by clamping makes the
            // loops below run zero times.
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2; y++)
            {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // Bits are packed from the most significant end of each int: srcix=37 reads
                    // word 1, shifted right by 26.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix & 0x1f))) & 0x1;
                    int dv = dstRawStorage[dstix];

                    int faDiv = sv*255; int fa = (faDiv == 0 ? Integer.MAX_VALUE : 65025/faDiv);    fa = (fa > 255 ? 0 : 255-fa);
                    // sv=1 gives 255 and then fb=0; sv=0 gives 0 and then fb=255.
                    int fb = 255*(255*sv)/255; fb = (fb > 255 ? 0 : 255-fb);

                    // Adding 0x7f rounds the division: fb=255 returns each channel unchanged, and
                    // fb=0 gives 0.
                    int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    int dg = (((dv >>>  8) & 0xff) * fb + 0x7f) / 0xff;
                    int db = (((dv       ) & 0xff) * fb + 0x7f) / 0xff;

                    // Only red, green and blue are written back, so the top byte of the stored int
                    // is always 0.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8)  | db;

                    srcix++;
                    dstix++;
                }
            }
        }
    }

}
