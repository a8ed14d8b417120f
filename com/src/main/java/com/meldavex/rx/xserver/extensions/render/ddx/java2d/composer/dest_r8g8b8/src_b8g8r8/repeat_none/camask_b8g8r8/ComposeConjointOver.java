/*
 * Blends a source picture over a destination picture through a per-channel mask image. Each
 * channel is the source channel at full weight plus the destination channel weighted by 255 minus
 * the mask byte, capped at 255. compose reads the raw int buffers of both drawables and the mask,
 * clamps each destination clip box to the area the source covers, and walks each box row by row,
 * moving one index into every array together. The source's low byte pairs with destination bits 16
 * to 23, and source bits 16 to 23 pair with the low byte. The result is written back in place.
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

public class ComposeConjointOver implements IComposer
{
    /**
     * Mask read as packed ints: low byte for red, bits 8 to 15 for green, bits 16 to 23 for blue.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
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

        // A null clip means the whole extent of the destination drawable.
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /* negative dst shifting */
        if(srcX<0)
        {
            // Example: srcX = -2 and dstX = 6 become srcX = 0 and dstX = 8.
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

        // Offset from source coordinates to destination coordinates.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Boxes are clamped to the source extent, including its surface translation, on the
            // destination; an empty box skips the loops.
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
                    // The old destination pixel is read before it is overwritten, since it feeds
                    // the blend.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = 255;

                    // With fbDiv fixed at 255 this equals the mask byte.
                    int fbR = fbDiv*((mv) & 0xFF) / 255;
                    int fbG = fbDiv*((mv >>> 8) & 0xFF) / 255 ;
                    int fbB = fbDiv*((mv >>> 16) & 0xFF) / 255;
                    // Since fb is at most 255, the factor is 255 minus the mask byte. Example:
                    // mask byte 128 gives 127.
                    fbR = (fbR > 255) ? 0 : (255 - fbR);
                    fbG = (fbG > 255) ? 0 : (255 - fbG);
                    fbB = (fbB > 255) ? 0 : (255 - fbB);

                    // Example: source 100, destination 200, factor 127 gives (25500 + 25400 + 127)
                    // / 255 = 200.
                    int dr = (255*((sv) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    // The sum can exceed 255: source 200, destination 200 and mask byte 0 give
                    // factor 255 and (51000 + 51000 + 127) / 255 = 400, which is stored as 255.
                    dr = (dr > 255) ? 255 : dr;
                    int dg = (255*((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    dg = (dg > 255) ? 255 : dg;
                    int db = (255*((sv >>> 16) & 0xFF) + ((dv) & 0xFF) * fbB + 127) / 255;
                    db = (db > 255) ? 255 : db;

                    // The top byte of the written pixel is zero.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }

}
