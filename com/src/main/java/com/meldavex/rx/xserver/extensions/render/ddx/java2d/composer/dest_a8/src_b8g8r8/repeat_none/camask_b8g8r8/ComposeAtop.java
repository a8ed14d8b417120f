/*
 * Rewrites each byte of a one-byte-per-pixel destination surface inside the destination clip,
 * limited to the rectangle the source covers once placed at the destination offset. The source
 * picture supplies only its width, height and surface translation. The mask image given at
 * construction is indexed in step with the destination. For each clip box, rows are walked with a
 * destination byte index and a mask int index that advance together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeAtop implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable iddxDrawable = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = iddxDrawable.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        // Mask storage, one int word per pixel
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extent is processed as one region.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Move back srcX/srcY to negatives according to composition source into proper area  ( just shift destination )
        if (srcX < 0)
        {
            // A negative source origin is folded into the destination, e.g. srcX -3 with dstX 10
            // becomes srcX 0 and dstX 13, so the source edge stays aligned.
            dstX -= srcX;
            srcX = 0;

        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


        int xOffset        = 0;
        int dstPixel       = 0;
        int maskAlpha      = 0;



        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Source Region have { 0, 0, width, height } Considering Destination clip on surface
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dx2 = box.getX2();
            int dy1 = box.getY1();
            int dy2 = box.getY2();

            // Clamp the box to the placed source, e.g. srcX 2, width 50, no translation, dstX 10
            // gives columns 10 up to 58; a box wholly outside ends with dx2 <= dx1 or dy2 <= dy1,
            // and its loops do not run.
            if ( dx1 < (srcX + toDestX))
                dx1 = srcX + toDestX;

            if ( dy1 < (srcY + toDestY))
                dy1 = srcY + toDestY;

            if ( dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;

            if ( dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;

            // The mask index is relative to dstX, dstY, which the clamps keep non-negative.
            int storage = dy1 * dstStride + dx1;
            int storageMask = (dy1 - dstY) * maskStride + (dx1 - dstX);


            for (int y = dy1; y < dy2; y++)
            {
                xOffset =  0;

                while (xOffset < dx2 - dx1)
                {
                    dstPixel        = dstRawStorage[storage + xOffset];
                    maskAlpha       = maskRawStorage[storageMask + xOffset];

                    // A byte is sign-extended on read, so masking with 0xFF restores the range
                    // 0..255.
                    int srcFactor = ( dstPixel & 0xFF );

                    int dstFactor = 0;

                    // With dstFactor 0 the sum is 255 times the old alpha, and rounding returns
                    // it: 200 gives 51000, plus 127 is 51127, divided by 255 is 200.
                    int value = 255 * srcFactor + ( dstPixel & 0xFF ) * dstFactor;

                    value = ( value + 127 ) / 255;

                    if (value > 0xFF)
                        value = 0xFF;

                    // Store result
                    dstRawStorage[storage + xOffset] = (byte)value;

                    xOffset ++;
                }
                storage += dstStride;
                storageMask += maskStride;
            }

        }
    }
}
