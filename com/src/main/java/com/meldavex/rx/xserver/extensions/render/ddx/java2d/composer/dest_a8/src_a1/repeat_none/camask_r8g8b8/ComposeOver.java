/*
 * Paints an 8-bit alpha destination with a 1-bit source using the Over rule. Here that sets a
 * pixel to 255 where the source bit is set and leaves it as it was where the bit is clear. compose
 * takes the destination bytes and the source bit words from the pictures' surface buffers and
 * lines up the origins. It clamps each clip box to the source extent in destination coordinates,
 * then updates the destination in place pixel by pixel. The mask image held by the instance is
 * read at each pixel's position relative to the destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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
 * The composer is built around a mask image and used through IComposer.compose; it expects a
 * byte-per-pixel destination and a bit-per-pixel source.
 */
public class ComposeOver implements IComposer{
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This is bits per source row: the stride counts ints of 32 pixels each, so a stride of 3
        // gives 96.
        int srcStride = srcBuffer.getStorageStride()<<5;

        /* WARN: Possible IOOBE exceptions here (for example if mask-image is smaller than src-image) */
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are as long as the image is wide, with one int per pixel.
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            /* Without a clip, compose over the whole destination drawable. */
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Keeps source pixel 0 paired with the right destination column when the caller asks for a
        // negative source origin, e.g. srcX -2 and dstX 0 give srcX 0 and dstX 2.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These values are used only as upper bounds, so the source is treated as ending at its
        // width and height plus the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This offset is constant for the call: destination x equals source x + toDestX for every
        // pixel written.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The lower bounds equal dstX and dstY, so nothing before the adjusted destination
            // origin is drawn.
            if(dx1 < srcX + toDestX){
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY){
                dy1 = srcY + toDestY;
            }
            // A box reaching beyond the source's mapped right or bottom edge is cut back; if
            // nothing remains, the row loop does not run.
            if(dx2 > srcX2 + toDestX){
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY){
                dy2 = srcY2 + toDestY;
            }

            for(int y=dy1; y<dy2; y++){
                // This is the source pixel index in bits from the start of the array; row y maps
                // to source row y - toDestY.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for(int x=dx1; x<dx2; x++){
                    /* Source is 1 bit per pixel, packed MSB first into ints */
                    int srcValue = (srcRawStorage[srcix >> 5] >>> (31-(srcix & 0x1F))) & 0x01;
                    byte dstValue = dstRawStorage[dstix];

                    int maskValue = maskRawStorage[maskix];

                    // The factor is 0 where the source bit is set and 255 where it is clear, so a
                    // set bit discards the destination's share.
                    int dstFactor = 255 - srcValue * 255;
                    // Source alpha is 0 or 255, so the result is 255 or the destination: a set bit
                    // gives (65025 + 127) / 255 = 255, and the clamp below never fires.
                    int result = (255 * (srcValue * 255) + (dstValue&0xFF) * dstFactor + 127) / 255;

                    /* Saturation applies because dest is depth 8 */
                    if(result > 255){
                        /* Saturation: */
                        result = 255;
                    }

                    /* Store Results: */
                    dstRawStorage[dstix] = (byte) result;

                    // The indices move in lockstep; each row restarts from its computed start
                    // index, not from where the previous row ended.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
