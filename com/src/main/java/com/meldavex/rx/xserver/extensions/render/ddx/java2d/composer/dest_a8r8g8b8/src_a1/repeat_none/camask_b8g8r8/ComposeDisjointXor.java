/*
 * Blends a one-bit-per-pixel source into a 32-bit ARGB destination surface in place, weighting
 * each colour channel by a mask image that holds red in bits 0-7, green in 8-15 and blue in 16-23.
 * compose moves negative source offsets onto the destination and uses the destination's full
 * extents when no clip region is passed. It then trims each clip box to the source's translated
 * bounds. For every remaining pixel it reads the source bit, the destination word and the mask
 * word, derives clamped per-channel factors from the destination alpha and the source bit, and
 * writes the blended word back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // srcix therefore counts source pixels, and pixel srcix lives in int srcix>>5.
        final int srcStride = srcBuffer.getStorageStride() << 5;    // 32 bits within the raw integer

        final int maskRawStorage[] =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride means mask rows are indexed as exactly one int per pixel,
        // with no padding.
        final int maskStride = maskImage.getWidth();

        // Create a default clip region if one wasn't passed in
        Region clipRegion = dstClipOnSurface;
        if (clipRegion == null)
        {
            clipRegion = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Move srcX,srcY off the left/top edges
        if (srcX < 0)
        {
            // Shifting dst by the same amount keeps source and destination aligned; for example
            // srcX -3 with dstX 10 becomes srcX 0 with dstX 13. The mask origin moves too, since
            // maskix is measured from dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        // Cache translated source width/height
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the right and bottom source limits, widened by the picture's surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Render one clip box at a time
        final int toDestX = dstX - srcX;
        // This offset maps source coordinates to destination coordinates, so the source limits can
        // clip each destination box.
        final int toDestY = dstY - srcY;
        for (Box box : clipRegion)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip against top/left edges of source
            if (dx1 < (srcX + toDestX)) {dx1 = srcX + toDestX;}
            if (dy1 < (srcY + toDestY)) {dy1 = srcY + toDestY;}

            // Clip against bottom/right edges of source
            if (dx2 > (srcX2 + toDestX)) {dx2 = srcX2 + toDestX;}
            // A box that lies wholly outside the source ends with dx1 >= dx2 or dy1 >= dy2, so its
            // loops run zero times.
            if (dy2 > (srcY2 + toDestY)) {dy2 = srcY2 + toDestY;}

            // Render one line at a time
            for (int y=dy1; y<dy2; y++)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination pixel (dstX,dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x=dx1; x<dx2; x++)
                {
                    // Bits are read most significant first: srcix 33 reads int 1 at bit 30, which
                    // gives sv 0 or 1.
                    int sv = (srcRawStorage[srcix>>5]>>>(31-(srcix&0x1F)))&0x1;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faA;
                    int faR;
                    int faG;
                    int faB;
                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;

                    // Perform a "DisjointXor" composition
                    // Fa = min(1, (1-Ab)/As) = min(1., (1-Ab)*255/m)
                    // => As == 0, Fa = 1
                    faA = 255;
                    faR = (mv&0xFF);
                    faG = ((mv>>>8)&0xFF);
                    faB = ((mv>>>16)&0xFF);
                    // Because faA starts at 255, the alpha factor reduces to 255 minus the
                    // destination alpha. A zero mask component gives Integer.MAX_VALUE, which the
                    // clamp turns into 255. With Ad 128 and red mask 64 the red factor is
                    // 255*127/64 = 506, which is clamped to 255.
                    faA = (faA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faA;
                    faR = (faR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faR;
                    faG = (faG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faG;
                    faB = (faB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faB;
                    faA = (faA > 255) ? 255 : faA;
                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;

                    // Fb = min(1, (1-As)/Ab) = min(1, (1-sv*m)/Ab)
                    // => Ab == 0 Fb = 1
                    fbA = (dv >>> 24);
                    // A zero destination alpha gives 255 after the clamp. Otherwise a set source
                    // bit under a full mask component gives 0.
                    fbA = (fbA == 0) ? Integer.MAX_VALUE : (255 * (255-sv*255)) / fbA;
                    fbR = (dv >>> 24);
                    fbR = (fbR == 0) ? Integer.MAX_VALUE : (255 * (255-sv*(mv&0xFF))) / fbR;
                    fbG = (dv >>> 24);
                    fbG = (fbG == 0) ? Integer.MAX_VALUE : (255 * (255-sv*((mv>>>8)&0xFF))) / fbG;
                    fbB = (dv >>> 24);
                    fbB = (fbB == 0) ? Integer.MAX_VALUE : (255 * (255-sv*((mv>>>16)&0xFF))) / fbB;
                    fbA = (fbA > 255) ? 255 : fbA;
                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // Cxy = (Fa * Ds * mx/255) + (Fb * Dd * my/255)
                    // Ca = (Fa * As * mx/255) + (Fb * Ad)
                    int da = (((sv * 255) * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    // The clamp keeps alpha within 8 bits. The colour channels below keep only the
                    // destination term scaled by fb and rounded to nearest: with Ad 255, the bit
                    // set and red mask 128, fbR is 127 and red 200 becomes (25400+127)/255 = 100.
                    da = (da > 255) ? 255 : da;

                    // Cc = (Fa * Cs * mc) + (Fb * Cd)
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;

                    // Store the destination pixel back to the surface
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    // Move to the next destination pixel
                    srcix++;
                    // All three indices advance by one per pixel; because srcix counts bits, it
                    // moves into the next source int after every 32 pixels.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
