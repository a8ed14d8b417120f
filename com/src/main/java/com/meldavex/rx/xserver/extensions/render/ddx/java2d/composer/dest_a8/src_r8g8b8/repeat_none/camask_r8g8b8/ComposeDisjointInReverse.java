/*
 * Walks the destination's 8-bit alpha storage over each clip box, clipped to where the translated
 * source lands. Each byte is recomputed from its own value. The mask image from the constructor is
 * indexed alongside as int pixels. Clip defaulting and negative-offset normalization must happen
 * before the source-to-destination offset is derived.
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

public class ComposeDisjointInReverse implements IComposer
{
    /**
     * Read in compose through a DataBufferInt cast; its width is the mask stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage)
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

        // No clip means the full destination drawable extents.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to zero shifts the destination by the same amount, so
        // pixels still pair up; srcX -4, dstX 0 gives srcX 0, dstX 4.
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
        // Source right and bottom edges, exclusive, formed from drawable size plus surface
        // translation.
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

            // Limits the box to the source rectangle in destination coordinates; a box left empty
            // runs no iterations.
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
                // One destination byte per pixel; mask offsets count from dstX, dstY.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int fbDiv = ((dv) & 0xff);
                    // A zero d takes the MAX_VALUE path instead of dividing by zero and ends as 0;
                    // any nonzero d gives 0 / d = 0, which becomes 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0x00 / fbDiv;
                    fbA = (fbA > 255) ? 0x00 : (0xff - fbA);

                    // Rounded divide by 255: d 100 gives (100*255 + 127)/255 = 100, d 0 gives
                    // 127/255 = 0, so each byte keeps its value.
                    int da = ((((dv) & 0xff) * fbA) + 0x7f) / 0xff;

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
