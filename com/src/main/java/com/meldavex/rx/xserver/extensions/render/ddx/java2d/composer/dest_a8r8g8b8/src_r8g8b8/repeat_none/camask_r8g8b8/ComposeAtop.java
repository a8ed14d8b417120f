/*
 * Blends a source picture, whose alpha byte is never read, into an ARGB destination surface
 * through a per-channel mask. The results go straight into the destination's int array. compose
 * maps source coordinates onto the destination, trims each clip box to the source's extent, then
 * walks the trimmed rows pixel by pixel. The mask is fixed at construction and is indexed relative
 * to the destination origin. Destination alpha comes out unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Atop composition of an r8g8b8 source onto an a8r8g8b8 destination using a
 * component alpha mask.
 */
public class ComposeAtop implements IComposer
{
    /**
     * Mask whose red, green and blue bytes weight each colour channel separately; its alpha byte
     * is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
        Picture srcPicture,
        Picture dstPicture,
        Region dstClipOnSurface,
        int srcX,
        int srcY,
        int dstX,
        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Get the surface raw storage as int[]
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs int[] storage; any other type throws ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Get the src raw storage as int[]
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Get the mask raw storage as int[]
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // getData() copies the whole raster, so the mask is read from a snapshot taken once per
        // call; the row stride is taken as the image width.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // Worst case, the clipping region is the drawable extents
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /**
         * Now we write to {@code dstX,dstY} using content from {@code srcX,srcY}
         */

        // Negative src coordinates are moved onto the destination instead
        if (srcX 	< 0)
        {
            // Example: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
            dstX 	= dstX - srcX;
            srcX 	= 0;
        }

        if (srcY 	< 0)
        {
            dstY 	= dstY - srcY;
            srcY 	= 0;
        }


        // Source limits are its width and height offset by the surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Maps a source coordinate to a destination one; srcX + toDestX equals dstX, so the left
        // clamp below starts at dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Constraint both the box and the resulting destination

            if (dx1 < srcX  + toDestX)
            {
                // X1 constrained
                dx1 = srcX + toDestX;
            }

            if (dy1 < srcY + toDestY)
            {
                // Y1 constrained
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2  + toDestX)
            {
                // X2 constrained
                dx2 = srcX2 + toDestX;
            }

            if (dy2 > srcY2 + toDestY)
            {
                // Y2 constrained
                dy2 = srcY2 + toDestY;
            }

            // If clamping leaves dy1 >= dy2 or dx1 >= dx2 the loops run zero times, so a box that
            // misses the source writes nothing.
            for (int y = dy1; y < dy2; y++)
            {
                int srcix    = (y - toDestY ) * srcStride	    + (dx1  - toDestX);
                int dstix 	 = y * dstStride 	 + dx1;
                // The three indices start at dx1 on each row and step together by one per pixel,
                // so mask column x - dstX pairs with destination column x.
                int maskix   = (y - dstY)     * maskStride     + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    // Compose using ARGB ints : Fa = Da, Fb = 1 - mask (per component)
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fa  = dv >>> 24;
                    // With fbA zero, da rounds back to the destination's own alpha.
                    int fbA = 0;
                    int fbR = (255 - ((mv >>> 16) & 0xFF));
                    int fbG = (255 - ((mv >>>  8) & 0xFF));
                    int fbB = (255 - ((mv       ) & 0xFF));


                    int _max = fa * 255 + (dv >>> 24) * fbA;
                    // Adding 127 before dividing by 255 rounds to nearest. Example: sR 200, fa
                    // 128, dR 100 and mask red 64, so fbR 191: (25600 + 19100 + 127) / 255 = 175.
                    int da = (_max + 127) / 255;
                    if (da > 255) da = 255;

                    _max = (((sv >>> 16) & 0xFF) * fa + ((dv >>> 16) & 0xFF) * fbR);
                    int dr = (_max + 127) / 255;
                    // Both products can sum to 2 x 255 x 255, for example white on opaque white
                    // with a zero mask, hence the cap at 255.
                    if (dr > 255) dr = 255;

                    _max = (((sv >>> 8) & 0xFF) * fa + ((dv >>> 8) & 0xFF) * fbG);
                    int dg = (_max + 127) / 255;
                    if (dg > 255) dg = 255;

                    _max = (((sv      ) & 0xFF) * fa + ((dv      ) & 0xFF) * fbB);
                    int db = (_max + 127) / 255;
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] =  (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
