/*
 * Blends a source picture into the destination's int-per-pixel surface, using a per-channel mask
 * image, and writes into the destination array in place. compose clips each destination region box
 * to the translated source rectangle. It then visits pixels row by row, reading the source,
 * destination and mask words at aligned offsets. Per colour channel, the source factor depends
 * only on whether the mask byte is zero, and the destination weight is 255 minus the mask byte.
 * The results are rounded, clamped and repacked into three bytes. The mask image is supplied at
 * construction.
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

@SuppressWarnings("Duplicates")
public class ComposeDisjointAtop implements IComposer {

    /**
     * Mask image whose red, green and blue bytes each steer their own channel. It must use a
     * DataBufferInt, with width taken as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner =     srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must hold one int per pixel. Index y * dstStride + x reaches pixel (x,
        // y).
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Casting to DataBufferInt fails if the mask is backed by another buffer type.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the destination drawable's extent is used.
        if(dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Adjust source for negative values
        if( srcX < 0 ) {
            // Keeps source indices from starting below zero by shifting the destination with the
            // source, so srcX=-4, dstX=0 becomes srcX=0, dstX=4.
            dstX -= srcX;
            srcX = 0;
        }

        if( srcY < 0 ) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Source bounds are the drawable size plus the surface translation for the source picture.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Source-to-destination offset, shared by the clipping and index steps below.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip to source

            if( dx1 < (srcX+toDestX) )  dx1 = (srcX+toDestX);
            // Narrows the box to where the source lands on the destination. A box outside that
            // area ends with dx1 >= dx2 or dy1 >= dy2 and draws nothing.
            if( dy1 < (srcY+toDestY) )  dy1 = (srcY+toDestY);
            if( dx2 > (srcX2+toDestX) ) dx2 = (srcX2+toDestX);
            if( dy2 > (srcY2+toDestY) ) dy2 = (srcY2+toDestY);

            for( int y = dy1 ; y < dy2; y++ ) {

                // Row start in the source, found by mapping back through the offset.
                int srcix = (y-toDestY) * srcStride + (dx1 -toDestX);
                int dstix = y * dstStride + dx1;
                // Destination row start, and the mask row start relative to the adjusted
                // destination origin.
                int maskix = (y-dstY) * maskStride + (dx1 -dstX);

                for( int x = dx1 ; x < dx2; x++ ) {

                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;

                    // 0/m is 0 for any nonzero mask byte, and m=0 gives MAX_VALUE. After the next
                    // step, the source factor is 255 when m is nonzero and 0 when m is 0.
                    int faR = faDivR == 0 ?  Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG == 0 ?  Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB == 0 ?  Integer.MAX_VALUE : 0/faDivB;

                    faR = faR > 255 ? 0 : (255 - faR);
                    faG = faG > 255 ? 0 : (255 - faG);
                    faB = faB > 255 ? 0 : (255 - faB);

                    int fbDiv = 255;

                    // fb is 255-m because fbDiv is 255, e.g. m=128 gives 127. The clamp below
                    // cannot trigger, since the value never exceeds 255.
                    int fbR = (255 - (mv & 0xFF)) * 255/fbDiv;
                    int fbG = (255 - ((mv >>> 8) & 0xFF)) * 255/fbDiv;
                    int fbB = (255 - ((mv >>> 16) & 0xFF)) * 255/fbDiv;

                    if( fbR > 255 ) fbR = 255;
                    if( fbG > 255 ) fbG = 255;
                    if( fbB > 255 ) fbB = 255;

                    // Determine new pixel

                    int dr = (((sv & 0xFF) * (faR) + ((dv & 0xFF) * (fbR)) + 127 )/255);
                    // Worked case: m=128, sv=100, dv=200 gives 100*255 + 200*127 + 127 = 51027,
                    // and 51027/255 = 200. Adding 127 rounds to nearest, and the clamp holds the
                    // result to a byte.
                    if( dr > 255 ) dr = 255;
                    int dg = ((((sv >>> 8) & 0xFF) * (faG) + (((dv >>> 8) & 0xFF) * (fbG)) + 127 )/255);
                    if( dg > 255 ) dg = 255;
                    int db = ((((sv >>> 16) & 0xFF) * (faB) + (((dv >>> 16) & 0xFF) * (fbB)) + 127 )/255);
                    if( db > 255 ) db = 255;

                    // Store new value

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // The three indices step together, keeping the source, destination and mask
                    // columns aligned. The stored word has its top byte 0.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
