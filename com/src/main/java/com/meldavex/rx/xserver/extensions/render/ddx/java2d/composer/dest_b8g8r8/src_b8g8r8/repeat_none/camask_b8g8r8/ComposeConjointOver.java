/*
 * Blends source pixels over the destination's int surface per colour channel with a mask image,
 * over each box of the destination clip region. Each result channel is the source byte plus the
 * destination byte times (255 minus mask byte)/255, rounded and capped at 255. Negative source
 * offsets are moved onto the destination first. Each box is trimmed to the translated source
 * extent, and source, destination and mask are walked in step along each row.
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

public class ComposeConjointOver implements IComposer
{
    /**
     * Per-channel mask, indexed from the destination origin with its width as row stride.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps a reference to the given image; nothing is copied here.
     */
    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    //CONJOINT OVER - Fa = 1                      , Fb = max(0,1-Sa/Da)
    @Override
    public void compose(Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Both buffers must hold int arrays, as the casts below require.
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
            // srcX -6 with dstX 30 becomes srcX 0 with dstX 36, so no negative source column is
            // read and the mask origin shifts with dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source size plus translation gives the far limits; a destination coordinate equals
        // the source coordinate plus toDestX or toDestY.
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

            // Example: srcX 0, dstX 20, width 50 limit columns to [20,70); a box outside that
            // range ends empty and is skipped.
            if (dx1 < srcX+toDestX) dx1=srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1=srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2=srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2=srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source row is y - toDestY and the mask row is y - dstY; all three indices
                // step together.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * ms + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];//Src
                    int dv = dstRawStorage[dstix];//Dst
                    int mv = mrs[maskix];//Mask

                    int aDiv;
                    int aR = mv & 0xFF;
                    int aG = (mv >>> 8) & 0xFF;
                    int aB = (mv >>> 16) & 0xFF;

                    // 255*m/255 is exactly m, so each value is its mask byte.
                    int aar = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aR / aDiv;
                    int aag = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aG / aDiv;
                    int aab = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aB / aDiv;

                    // The destination weight is 255 - m, since the >255 case cannot occur; mask
                    // 128 gives 127.
                    aar = aar > 255 ? 0 : 255-aar;
                    aag = aag > 255 ? 0 : 255-aag;
                    aab = aab > 255 ? 0 : 255-aab;

                    // Example: s 100, d 200, mask 128 give (25500+25400+127)/255 = 200. The cap
                    // matters when both terms are large: s 255, d 255, mask 0 give 130177/255 =
                    // 510, clamped to 255.
                    int dr = (255*((sv>>0)&0xFF) + ((dv>>0)&0xFF)*aar+(255/2)) / 255;
                    if (dr > 255)
                        dr = 255;
                    int dg = (255*((sv>>8)&0xFF) + ((dv>>8)&0xFF)*aag+(255/2)) / 255;
                    if (dg > 255)
                        dg = 255;
                    int db = (255*((sv>>16)&0xFF) + ((dv>>16)&0xFF)*aab+(255/2)) / 255;
                    if (db > 255)
                        db = 255;

                    // The blended pixel is stored with bits 24..31 cleared.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
