/*
 * Copies pixels from a source picture into the destination's int-array surface, for each box of
 * the destination clip region, with a mask image indexed from the destination origin. A negative
 * source offset is first moved onto the destination. Each box is then trimmed to the source's
 * extent placed in destination space. For every pixel the three low mask bytes give per-channel
 * factors that scale the matching source bytes, and the result replaces the destination value
 * without reading it.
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

public class ComposeConjointIn implements IComposer
{
    /**
     * Supplies one factor per colour channel; its width serves as the row stride when it is
     * indexed.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps a reference to the given image; nothing is copied here.
     */
    public ComposeConjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    //CONJOINT IN - Fa = min(1,Da/Sa)             , Fb = 0
    @Override
    public void compose(Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Both pictures' buffers must store pixels as int arrays, as the casts below require, or a
        // ClassCastException is thrown.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData copies the raster, so the mask values read below are a snapshot taken at this
        // point; the cast needs an int-backed raster.
        DataBufferInt mdb = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] mrs = mdb.getData();
        int ms = maskImage.getWidth();

        // With no clip given, the whole destination drawable is covered.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        //Adjust for negative coords
        if (srcX < 0) {
            // srcX -5 with dstX 10 becomes srcX 0 with dstX 15, so columns left of the source are
            // skipped and the mask origin shifts with dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's right and bottom limits are its size plus the surface translation; a
        // destination coordinate equals the source coordinate plus toDestX or toDestY.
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

            // Example: srcX 10, dstX 50, width 100, translation 0 give toDestX 40, columns limited
            // to [50,140) and source columns 10..99. A box left empty skips the loops.
            if (dx1 < srcX+toDestX) dx1=srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1=srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2=srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2=srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source row is y - toDestY and the mask row is y - dstY; all three indices
                // then step by one per pixel.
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

                    // Every mask byte yields 255 here: 0 takes MAX_VALUE, 1..255 give 255*255/m,
                    // which is at least 255 (exactly 255 for m 255), and the caps below bring it
                    // to 255.
                    int ar = (aDiv = aR) == 0 ? Integer.MAX_VALUE : 255 * 255 / aDiv;
                    int ag = (aDiv = aG) == 0 ? Integer.MAX_VALUE : 255 * 255 / aDiv;
                    int ab = (aDiv = aB) == 0 ? Integer.MAX_VALUE : 255 * 255 / aDiv;

                    if (ar > 255)
                        ar = 255;
                    if (ag > 255)
                        ag = 255;
                    if (ab > 255)
                        ab = 255;

                    // Adding 127 before dividing rounds to nearest; with factor 255, s 200 gives
                    // (51000+127)/255 = 200, so each channel equals the source byte.
                    int dr = ((((sv>>0)&0xFF)*ar)+(255/2)) / 255;
                    int dg = ((((sv>>8)&0xFF)*ag)+(255/2)) / 255;
                    int db = ((((sv>>16)&0xFF)*ab)+(255/2)) / 255;

                    // The repacked pixel has bits 24..31 cleared.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
