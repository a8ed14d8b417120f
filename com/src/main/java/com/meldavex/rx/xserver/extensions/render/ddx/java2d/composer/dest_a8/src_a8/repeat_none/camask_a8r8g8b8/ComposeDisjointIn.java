/*
 * Combines an 8-bit alpha source with the alpha of an int-packed mask and writes the disjoint-in
 * result, in place, into an 8-bit alpha destination. compose reads the raw byte storage of both
 * drawables and the int storage of the mask. It moves a negative source origin onto the
 * destination, then walks each box of the destination clip, trimmed to the source extents, row by
 * row and pixel by pixel. Only the top byte of each mask pixel is used. Each new destination alpha
 * depends on the source, the mask and the old destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * PictOpDisjointIn implementation
 */
public class ComposeDisjointIn implements IComposer
{
    /**
     * The mask is fixed at construction and read on every compose call; its width serves as its
     * row stride.
     */
    private final BufferedImage maskImage;

    /**
     * Instantiates a new composer.
     *
     * @param maskImage the mask image
     */
    public ComposeDisjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires byte storage, one byte per destination pixel, with rows stride bytes
        // apart.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A mask whose raster is not int-backed fails this cast with a ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //if clip is null, use drawable extents region
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination by the same amount so source pixel 0
        // stays aligned; e.g. srcX -3, dstX 10 becomes srcX 0, dstX 13. The mask index below is
        // taken from dstX, so the mask moves as well.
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
        // These are the source's exclusive right and bottom edges in surface coordinates: its size
        // plus the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding this offset to a source coordinate gives the destination coordinate, so srcX +
        // toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // A box lying wholly outside the source ends up with dx1 >= dx2 or dy1 >= dy2 after
        // trimming, so the loops below skip it.
        for (Box box : dstClipOnSurface)
        {
            //compute destination rectangle(dst coordinates)
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //clip dest rectangle to source picture
            if (dx1 < (srcX + toDestX))
            {
                dx1 = (srcX + toDestX);
            }
            if (dy1 < (srcY + toDestY))
            {
                dy1 = (srcY + toDestY);
            }
            if (dx2 > (srcX2 + toDestX))
            {
                dx2 = (srcX2 + toDestX);
            }
            if (dy2 > (srcY2 + toDestY))
            {
                dy2 = (srcY2 + toDestY);
            }

            /*
             * Disjoint In (values scaled to 0..255):
             *
             * faA = 1 - min(1, (1 - dA) / (sA * mA)),
             *
             * cA = sA * mA * faA
             */

            //for all Y
            for (int y = dy1; y < dy2; y++)
            {
                // The source index converts back to source coordinates. The mask index is relative
                // to (dstX, dstY), so mask pixel (0,0) lies at the destination origin.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + (dx1);
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                //for all X
                for (int x = dx1; x < dx2; x++)
                {
                    //read array elements
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // This is sA * mA, rounded back to 0..255. E.g. source 255 and mask alpha 128
                    // give (32640 + 127) / 255 = 128.
                    int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    // A zero sA * mA would divide by zero; MAX_VALUE makes the next step give
                    // faA 0. E.g. dA 128, sA * mA 255 gives 127, so faA becomes 128.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xff))) / faDivA;
                    // A quotient above 255 means the ratio exceeds 1, which min caps, so 1 - 1
                    // gives 0.
                    faA = (faA > 255) ? 0 : 255 - faA;

                    //update alpha channel
                    int da = (faDivA * faA + 127) / 255;
                    // Both factors are at most 255, so da never exceeds 255 and the byte cast
                    // keeps the value.
                    dstRawStorage[dstix] = (byte) da;

                    //increment offsets
                    srcix++;
                    // All three indexes move one element per pixel because each row is contiguous
                    // in its own buffer.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
