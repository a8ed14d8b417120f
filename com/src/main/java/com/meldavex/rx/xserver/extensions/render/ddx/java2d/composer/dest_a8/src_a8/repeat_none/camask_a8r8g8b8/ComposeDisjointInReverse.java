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
 * PictOpDisjointInReverse implementation
 */
public class ComposeDisjointInReverse implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * Instantiates a new composer.
     *
     * @param maskImage the mask image
     */
    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // The destination, the source and the mask are read; the source picture's extents also
        // limit the area drawn.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData() copies the whole mask; the cast needs int pixels, and rows are taken to be
        // exactly the image width apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //if clip is null, use drawable extents region
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination origin equally, keeping the
        // source-to-destination offset unchanged.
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
             * Disjoint In Reverse (values scaled to 0..255):
             *
             * fbA = 1 - min(1, (1 - sA * mA) / dA),
             *
             * cA = dA * fbA
             */

            //for all Y
            for (int y = dy1; y < dy2; y++)
            {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + (dx1);
                // The mask is addressed relative to the destination origin.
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
                    // A zero destination alpha would divide by zero; MAX_VALUE gives fbA 0, and
                    // the result is 0 either way. E.g. dA 200, sA * mA 100: 255 * 155 / 200 = 197,
                    // so fbA is 58 and the new alpha is 45.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sa)) / fbDiv;
                    fbA = (fbA > 255) ? 0 : 255 - fbA;

                    // Adding 127 before dividing by 255 rounds to nearest.
                    int da = ((dv & 0xff) * fbA + 127) / 255;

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
