/*
 * Composites a source picture into a destination picture through a per-channel mask image,
 * overwriting each destination pixel with a scaled source pixel. compose reads the raw int buffers
 * of both drawables and of the mask, clamps every destination clip box to the area the source
 * covers, and walks each box row by row, moving one index into each array together. For each
 * channel, the factor is 255 minus the quotient 65025 divided by the mask byte, and it becomes 0
 * whenever that quotient exceeds 255. The source's low byte lands in destination bits 16 to 23,
 * and source bits 16 to 23 land in the low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOut implements IComposer
{
    /**
     * Mask read as packed ints: low byte for red, bits 8 to 15 for green, bits 16 to 23 for blue.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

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
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the full extent of the destination drawable.
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /* negative dst shifting */
        if(srcX<0)
        {
            // Example: srcY = -3 and dstY = 4 become srcY = 0 and dstY = 7, keeping source row 0
            // paired with the shifted destination row.
            dstX-=srcX;
            srcX=0;
        }
        if(srcY<0)
        {
            dstY-=srcY;
            srcY=0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int tx2 = srcPicture.getDrawable().getWidth() + translation.x;
        int ty2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Maps a source coordinate to a destination coordinate.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is clamped to the source extent, including its surface translation, placed
            // on the destination; an empty result skips the row loop.
            if(dx1 < srcX+toDestX) { dx1 = srcX+toDestX; }
            if(dy1 < srcY+toDestY) { dy1 = srcY+toDestY; }
            if(dx2  > tx2+toDestX) { dx2 = tx2+toDestX;  }
            if(dy2  > ty2+toDestY) { dy2 = ty2+toDestY;  }

            for (int y = dy1; y < dy2; y++)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) sits at the shifted (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++)
                {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;
                    // The Integer.MAX_VALUE for a zero byte avoids division by zero. Example: mask
                    // byte 255 gives 65025 / 255 = 255, and mask byte 128 gives 508.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);
                    // The 255 from a full mask byte becomes 255 - 255 = 0, and any quotient above
                    // 255, including the zero-byte MAX_VALUE, also becomes 0.
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);

                    // Adding 127 rounds the division. With a factor of 0, the channel is (0 + 127)
                    // / 255 = 0.
                    int dr = ((sv & 0xFF) * faR + 127) / 255;
                    int dg = (((sv >>> 8) & 0xFF) * faG + 127) / 255;
                    int db = (((sv >>> 16) & 0xFF) * faB + 127) / 255;

                    // The top byte of the pixel is written as zero.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }

}
