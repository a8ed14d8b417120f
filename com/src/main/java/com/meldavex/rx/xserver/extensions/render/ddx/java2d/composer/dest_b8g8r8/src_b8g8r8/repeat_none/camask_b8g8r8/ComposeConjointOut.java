/*
 * Writes into the destination's int surface a value computed from source pixels and a per-channel
 * mask, over each box of the destination clip region. Placement works as in ComposeConjointIn:
 * negative source offsets move onto the destination, each box is trimmed to the translated source
 * extent, and the mask is indexed from the destination origin. Each mask byte yields a factor that
 * multiplies the matching source byte. As traced below, that factor is 0 for every mask value, so
 * each pixel in the trimmed boxes is written as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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
     * Per-channel mask, read with its width as row stride.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps a reference to the given image; nothing is copied here.
     */
    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    //CONJOINT OUT - Fa = max(0,1-Da/Sa)          , Fb = 0
    @Override
    public void compose(Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Both buffers must hold int arrays for the casts below to succeed.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData copies the raster, so the mask is read from a snapshot taken here.
        DataBufferInt mdb = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] mrs = mdb.getData();
        int ms = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        //Adjust for negative coords
        if (srcX < 0) {
            // srcX -4 with dstX 8 becomes srcX 0 with dstX 12; the mask origin moves too.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source extent plus translation gives the limits; toDestX and toDestY map source
        // coordinates to destination ones.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for (Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are trimmed to the source area in destination space; an empty result runs no
            // iterations.
            if (dx1 < srcX+toDestX) dx1=srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1=srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2=srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2=srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source row is y - toDestY and the mask row is y - dstY; the indices step
                // together.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * ms + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];//Src
                    int mv = mrs[maskix];//Mask

                    int aDiv;
                    int aR = mv & 0xFF;
                    int aG = (mv >>> 8) & 0xFF;
                    int aB = (mv >>> 16) & 0xFF;

                    // Each quotient is at least 255: mask 0 takes MAX_VALUE, mask 254 gives 256,
                    // and mask 255 gives 65025/255 = 255.
                    int aar = (aDiv = aR) == 0 ? Integer.MAX_VALUE : 255 * 255 / aDiv;
                    int aag = (aDiv = aG) == 0 ? Integer.MAX_VALUE : 255 * 255 / aDiv;
                    int aab = (aDiv = aB) == 0 ? Integer.MAX_VALUE : 255 * 255 / aDiv;

                    // Quotients above 255 become 0, and exactly 255 gives 255-255 = 0, so every
                    // factor ends at 0.
                    aar = aar > 255 ? 0 : 255-aar;
                    aag = aag > 255 ? 0 : 255-aag;
                    aab = aab > 255 ? 0 : 255-aab;

                    // With factor 0 each rounded product is 127/255, which is 0.
                    int dr = ((((sv>>0)&0xFF)*aar)+(255/2)) / 255;
                    int dg = ((((sv>>8)&0xFF)*aag)+(255/2)) / 255;
                    int db = ((((sv>>16)&0xFF)*aab)+(255/2)) / 255;

                    // Given the factors above, the stored pixel has all bytes zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
