/*
 * Scales the destination picture's pixels in place by the inverse of a per-channel mask, over each
 * box of the destination clip region. Source pixels are never read; the source's size and surface
 * translation only bound each box after negative source offsets are moved onto the destination.
 * Each channel byte is multiplied by 255 minus the matching mask byte, divided by 255 with
 * rounding, and the top byte is cleared.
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

public class ComposeConjointOutReverse implements IComposer
{
    /**
     * Mask indexed from the destination origin, with its width as row stride.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps a reference to the given image; nothing is copied here.
     */
    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    //CONJOINT OUT REVERSE - Fa = 0               , Fb = max(0,1-Sa/Da)
    @Override
    public void compose(Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Only the destination buffer is fetched, and its storage must be an int array.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the raster, so the mask values are a snapshot from this point.
        DataBufferInt mdb = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] mrs = mdb.getData();
        int ms = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        //Adjust for negative coords
        if (srcX < 0) {
            // srcX -2 with dstX 6 becomes srcX 0 with dstX 8, and the mask origin follows dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // These bounds, mapped through toDestX and toDestY, limit the rows and columns rewritten.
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

            // Boxes are trimmed to the source extent in destination space; empty ones are skipped.
            if (dx1 < srcX+toDestX) dx1=srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1=srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2=srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2=srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The mask row is y - dstY; both indices advance one per pixel.
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * ms + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];//Dst
                    int mv = mrs[maskix];//Mask

                    int aDiv;
                    int aR = mv & 0xFF;
                    int aG = (mv >>> 8) & 0xFF;
                    int aB = (mv >>> 16) & 0xFF;

                    // 255*m/255 is exact, so each value equals its mask byte and the zero and
                    // MAX_VALUE cases never arise.
                    int fbR = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aR / aDiv;
                    int fbG = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aG / aDiv;
                    int fbB = (aDiv = 255) == 0 ? Integer.MAX_VALUE : 255 * aB / aDiv;

                    // The factor becomes 255 - m, and the >255 branch cannot fire here; mask 128
                    // gives 127.
                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;

                    // d 200 with factor 127 gives (25400+127)/255 = 100; mask 0 keeps d and mask
                    // 255 clears it.
                    int dr = ((((dv>>0)&0xFF)*fbR)+(255/2)) / 255;
                    int dg = ((((dv>>8)&0xFF)*fbG)+(255/2)) / 255;
                    int db = ((((dv>>16)&0xFF)*fbB)+(255/2)) / 255;

                    // The pixel is rewritten with its top byte cleared.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
