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
 * PictOpDisjointOver implementation
 */
public class ComposeDisjointOver implements IComposer
{
    /**
     * Only the top (alpha) byte of each packed mask pixel is used.
     */
    private final BufferedImage maskImage;

    /**
     * Instantiates a new composer.
     *
     * @param maskImage the mask image
     */
    public ComposeDisjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData() copies the whole mask; the cast needs an int-backed image, and rows are taken
        // to be exactly the image width apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //if clip is null, use drawable extents region
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount, so source
        // reads start at column 0.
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

        // Adding this offset maps a source coordinate to a destination coordinate.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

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
             * Disjoint Over (values scaled to 0..255):
             *
             * fbA = min(1, (1 - sA * mA) / dA),
             *
             * cA = min(1, sA * mA + dA * fbA)
             */

            //for all Y
            for (int y = dy1; y < dy2; y++)
            {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + (dx1);
                // The mask is addressed relative to the destination origin, so its pixel 0,0 lies
                // at dstX, dstY.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                //for all X
                for (int x = dx1; x < dx2; x++)
                {
                    //read array elements
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = ((sv & 0xff) * (mv >>> 24) + 127) / 255;

                    int fbDiv = dv & 0xff;
                    // A zero destination alpha would divide by zero; MAX_VALUE is clamped to 255,
                    // and the destination term is then 0, so the result equals sa.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sa)) / fbDiv;
                    fbA = (fbA > 255) ? 255 : fbA;

                    // The source alpha times the mask alpha is scaled by 255 so both terms share one
                    // rounded division; (255 * s + 127) / 255 is exactly s.
                    int da = (255 * sa + (dv & 0xff) * fbA + 127) / 255;
                    // The clamp before the byte cast is only a guard: source 200, dA 200, mA 100
                    // gives sa 78, fbA 225 and a sum of 254.
                    da = (da > 255) ? 255 : da;

                    dstRawStorage[dstix] = (byte) da;

                    //increment offsets
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
