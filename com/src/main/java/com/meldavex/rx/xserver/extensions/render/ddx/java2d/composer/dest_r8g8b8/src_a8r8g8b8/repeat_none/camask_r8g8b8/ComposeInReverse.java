/*
 * Multiplies the destination surface in place by the source alpha, weighted per channel by a
 * component mask. compose gathers the raw int arrays of the destination, the source and the mask,
 * and shifts negative source offsets onto the destination origin. It then visits every box of the
 * destination clip after cutting it to the source extent. Only the alpha byte of each source pixel
 * is read, and mask pixel (0,0) sits at destination point (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

/**
 * Scales each destination channel by the source alpha times the matching mask channel. Only the
 * source alpha is read.
 */
public class ComposeInReverse implements IComposer {
    /**
     * Its red, green and blue bytes weight the source alpha for the matching destination channel.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Rows are indexed with the image width as the stride, so the mask raster is used as if
        // packed without row padding.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // A null clip is replaced by the full drawable extent as a single region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets move the destination origin instead. With srcY -2 and dstY 5,
        // dstY becomes 7 and srcY becomes 0, so the first two destination rows are left untouched.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;


        // Translation from source to destination for loop increments
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is cut to the source rectangle mapped into destination space. If nothing
            // overlaps, the row and column loops do not run.
            if (dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }
            if (dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }
            if (dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }
            if (dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }


            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                // The mask is indexed relative to (dstX, dstY), so mask column 0 covers
                // destination column dstX.
                int maskix = (y-dstY)*maskStride + (dx1 - dstX);
                int srcix = (y-toDestY)*srcStride + (dx1 - toDestX);

                for (int x = dx1; x < dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // The unsigned shift gives the alpha byte as 0 to 255, even when its top bit
                    // is set.
                    final int sa = srcRawStorage[srcix] >>> 24;


                    int fbR, fbG, fbB;

                    // Factor B
                    // As
                    fbR = sa * ((mv >>> 16) & 0xff) / 255;
                    fbG = sa * ((mv >>> 8) & 0xff) / 255;
                    fbB = sa * (mv & 0xff) / 255;

                    // Compose
                    // Red
                    int dr = (((dv >>> 16) & 0xff)*fbR);
                    // This rounds to nearest: destination 200 under an opaque source with mask 128
                    // gives 25600, plus 127, divided by 255, which is 100. The product never
                    // exceeds 255 * 255, so no clamp is needed.
                    dr = ((dr + 127) / 255);

                    // Green
                    int dg = (((dv >>> 8) & 0xff)*fbG);
                    dg = ((dg+127) / 255);

                    // Blue
                    int db = ((dv & 0xff)*fbB);
                    db = ((db+127) / 255);

                    // The packed result leaves the top byte zero, to match the red, green and blue
                    // destination layout.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);

                    // The three indexes step together because source, destination and mask columns
                    // advance in lockstep.
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
