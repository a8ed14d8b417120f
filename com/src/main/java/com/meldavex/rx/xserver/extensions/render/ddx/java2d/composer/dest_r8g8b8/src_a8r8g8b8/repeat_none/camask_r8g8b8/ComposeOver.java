/*
 * Draws a source picture with alpha over a red, green and blue destination surface, weighting each
 * color channel by its own mask byte. compose takes the raw int arrays of the destination, the
 * source and the mask, and moves negative source offsets onto the destination origin. It then
 * walks every destination clip box after cutting it to the source extent. Each pixel's new channel
 * is the mask-weighted source byte plus the destination byte scaled by the destination factor,
 * rounded and clamped. Mask pixel (0,0) corresponds to destination point (dstX, dstY).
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
 * Source channels enter weighted by the matching mask channel. Each destination channel is
 * weighted by 255 minus the source alpha times that mask channel.
 */
public class ComposeOver implements IComposer {
    /**
     * Red, green and blue bytes of this mask weight both the source channel and the source alpha
     * used for that channel.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // The mask is indexed with its width as the row stride.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A missing clip is replaced by the whole drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination. srcX -3 with dstX 10 gives srcX
        // 0 and dstX 13.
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

            // Boxes are cut to the source rectangle in destination space. A box outside it leaves
            // an empty range and is skipped by its loops.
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
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                // The mask is indexed relative to (dstX, dstY), so its columns follow the
                // destination rather than the source.
                int maskix = (y-dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];


                    int fbR, fbG, fbB;

                    // Factor B
                    // 1-As
                    fbR = 255 - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255;
                    fbG = 255 - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255;
                    fbB = 255 - (sv >>> 24) * (mv & 0xff) / 255;

                    // Compose
                    // Red
                    int dr = (((mv >>> 16) & 0xff)*((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbR);
                    dr = ((dr + 127) / 255);
                    // The sum passes 255 * 255 only where a source channel exceeds the source
                    // alpha; the clamp guards that.
                    dr = dr <= 255 ?  dr : 255;

                    // Green
                    int dg = (((mv >>> 8) & 0xff)*((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG);
                    dg = ((dg+127) / 255);
                    dg = dg <= 255 ?  dg : 255;

                    // Blue
                    int db = ((mv & 0xff)*(sv & 0xff) + (dv & 0xff) * fbB);
                    db = ((db+127) / 255);
                    db = db <= 255 ?  db : 255;

                    // The packed pixel carries no alpha, so the top byte is zero.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);

                    // The three indexes move together, one pixel per column.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
