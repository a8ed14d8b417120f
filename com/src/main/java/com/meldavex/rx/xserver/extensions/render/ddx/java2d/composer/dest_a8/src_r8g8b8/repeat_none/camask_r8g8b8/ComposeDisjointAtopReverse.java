/*
 * Sets every 8-bit alpha byte of the destination surface inside the clip, limited to the area the
 * translated source picture covers. The value depends only on the destination byte. The mask image
 * given to the constructor is kept, and compose indexes its int pixels in step with the
 * destination. compose fills in a missing clip and moves negative source offsets onto the
 * destination origin. It then clips each box to the source extent and walks it row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointAtopReverse implements IComposer
{
    /**
     * Must be backed by a DataBufferInt, since compose casts its data buffer to that type; its
     * width serves as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, a region built from the destination drawable's whole extents is used.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is set to zero and the destination origin shifted by the same
        // amount, keeping the source-to-destination offset; srcX -3, dstX 10 becomes srcX 0, dstX
        // 13.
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

        // Exclusive right and bottom source edges: drawable size plus the translation from
        // getSurfaceTranslation.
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

            // Each box is cut to the source rectangle mapped into destination space; if this
            // leaves dx1 >= dx2 or dy1 >= dy2 the loops do nothing.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination point dstX, dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 0xff;
                    int faA = (0xff * (0xff - ((dv) & 0xff))) / faDivA;
                    if (faA > 255)
                        faA = 0xff;

                    int fbDiv = ((dv) & 0xff);
                    // MAX_VALUE stands in for a zero divisor so no division by zero occurs, and
                    // the next line maps it to 0; any nonzero d gives 0 / d = 0, which becomes
                    // 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0x00 / fbDiv;
                    fbA = (fbA > 255) ? 0x00 : (0xff - fbA);

                    // Adding 0x7f rounds the divide by 255. For d 100: (155*255 + 100*255 +
                    // 127)/255 = 65152/255 = 255; for d 0: faA 255, fbA 0 gives the same 255.
                    int da = ((faA * 0xff) + (((dv) & 0xff) * fbA) + 0x7f) / 0xff;
                    if (da > 255)
                        da = 0xff;

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
