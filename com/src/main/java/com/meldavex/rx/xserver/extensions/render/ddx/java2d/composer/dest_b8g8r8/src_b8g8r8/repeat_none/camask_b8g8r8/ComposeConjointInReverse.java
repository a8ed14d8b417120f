/*
 * Scales the destination picture's pixels in place by a per-channel mask, over each box of the
 * destination clip region. The source picture supplies only its size and surface translation,
 * which bound each box, and its pixels are never read. Negative source offsets are moved onto the
 * destination first. Each pixel is then rewritten from its own low three bytes times the matching
 * mask bytes, with the top byte cleared.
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

public class ComposeConjointInReverse implements IComposer
{
    /**
     * Mask indexed from the destination origin, with its width as row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    //CONJOINT IN REVERSE - Fa = 0                , Fb = min(1,Sa/Da)
    @Override
    public void compose(Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Only the destination buffer is fetched; its storage must be an int array.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the raster, so the mask values read below are a snapshot from this point.
        DataBufferInt mdb = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] mrs = mdb.getData();
        int ms = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        //Adjust for negative coords
        if (srcX < 0) {
            // srcX -3 with dstX 20 becomes srcX 0 with dstX 23; the mask origin moves with dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // These source bounds, with toDestX and toDestY, limit which destination columns and rows
        // are touched.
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

            // Each box is trimmed to the source extent in destination space; a box left empty is
            // skipped by the loops.
            if (dx1 < srcX+toDestX) dx1=srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1=srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2=srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2=srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask row is y - dstY, and both indices advance together along the row.
                int maskix = (y-dstY) * ms + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];//Dst
                    int mv = mrs[maskix];//Mask

                    int aDiv;
                    int aR = mv & 0xFF;
                    int aG = (mv >>> 8) & 0xFF;
                    int aB = (mv >>> 16) & 0xFF;

                    //Scaling by input value
                    int fbR = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aR / aDiv;
                    int fbG = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aG / aDiv;
                    int fbB = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aB / aDiv;

                    // Since 255*m/255 is exactly m, each factor equals its mask byte and these
                    // caps never apply.
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // Rounded scaling: d 200 with mask 128 gives (25600+127)/255 = 100; mask 255
                    // keeps d and mask 0 gives 0.
                    int dr = ((((dv>>0)&0xFF)*fbR)+(255/2)) / 255;
                    int dg = ((((dv>>8)&0xFF)*fbG)+(255/2)) / 255;
                    int db = ((((dv>>16)&0xFF)*fbB)+(255/2)) / 255;

                    // The pixel is overwritten with its top byte cleared.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
