/*
 * Blends a source picture, whose alpha byte is never read, into an ARGB destination through a
 * per-channel mask, writing results into the destination's int array in place. compose shifts
 * negative source coordinates onto the destination, trims each clip box to the source's extent,
 * and walks the trimmed rows pixel by pixel. Each channel's two weights come from ratios between
 * destination alpha and that channel's mask byte. They are computed in 0..255 fixed point with
 * truncating integer division. Destination alpha comes out unchanged.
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
 * ConjointAtop composition of an r8g8b8 source onto an a8r8g8b8 destination
 * using a component alpha mask.
 */
public class ComposeConjointAtop implements IComposer
{
    /**
     * Mask whose red, green and blue bytes act as separate per-channel divisors and dividends; its
     * alpha byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage)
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
                // The mask is addressed from the adjusted dstX, dstY origin, and all three indices
                // step together by one per pixel.
                int maskix   = (y - dstY)     * maskStride     + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    // Compose using ARGB ints : Fa = min(1, Da / mask), Fb = 1 - min(1, mask / Da)
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Using 255 as the alpha divisor makes faA exactly the destination alpha,
                    // which never needs the cap.
                    int faDivA = 255;
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;

                    // A zero mask byte takes Integer.MAX_VALUE instead of dividing by zero. The
                    // cap below turns it into 255 before any product, so no multiplication
                    // overflows.
                    int faA 	= (faDivA  == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivA);
                    int faR 	= (faDivR  == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivR);
                    int faG 	= (faDivG  == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivG);
                    int faB 	= (faDivB  == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24) / faDivB);

                    // Example: Da 128 and mask red 64 give faR = 255 * 128 / 64 = 510, capped to
                    // 255.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int fbDiv 	= (dv >>> 24);
                    // A transparent destination (Da 0) skips the division; MAX_VALUE then becomes
                    // weight 0 below.
                    int fbA 	= (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255 / fbDiv);
                    int fbR 	= (fbDiv == 0) ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0xFF) / fbDiv);
                    int fbG 	= (fbDiv == 0) ? Integer.MAX_VALUE : (255* ((mv >>>  8) & 0xFF) / fbDiv);
                    int fbB 	= (fbDiv == 0) ? Integer.MAX_VALUE : (255* ((mv       ) & 0xFF) / fbDiv);

                    // A ratio above 255 gives weight 0, otherwise 255 minus the ratio. fbA is 0
                    // for every Da, because 65025 / Da is at least 255, so da equals the
                    // destination alpha.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // Example: Da 128 and mask red 64 give 255 * 64 / 128 = 127 after truncation,
                    // so fbR = 128.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;


                    int _max = faA * 255 + (dv >>> 24) * fbA;
                    int da = (_max + 127) / 255;
                    if (da > 255) da = 255;

                    _max = (((sv >>> 16) & 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR);
                    // Continuing the example with sR 200 and dR 100: (51000 + 12800 + 127) / 255 =
                    // 250. The added 127 rounds to nearest.
                    int dr = (_max + 127) / 255;
                    // With both weights up to 255, the two products can pass 255 x 255, so the
                    // channel is capped.
                    if (dr > 255) dr = 255;

                    _max = (((sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG);
                    int dg = (_max + 127) / 255;
                    if (dg > 255) dg = 255;

                    _max = (((sv      ) & 0xFF) * faB + ((dv      ) & 0xFF) * fbB);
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
