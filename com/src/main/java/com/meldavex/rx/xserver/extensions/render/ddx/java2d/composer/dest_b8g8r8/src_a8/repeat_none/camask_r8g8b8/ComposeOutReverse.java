/*
 * Blends an 8-bit alpha source through a per-channel mask image into a destination of packed ints
 * that hold red in the low byte and blue in bits 16-23, with no source repeat. compose takes the
 * raw destination and source buffers and moves negative source offsets onto the destination. It
 * then clips each destination region box to the source's translated extent. Every covered pixel
 * has each destination channel scaled by 255 minus the rounded product of source alpha and the
 * matching mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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

public class ComposeOutReverse implements IComposer {
    /**
     * Per-channel coverage mask fixed at construction; its rows are indexed using its width as the
     * stride, and its buffer is cast to DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is a row-major int array with dstStride ints per row, and results
        // are written straight into it.
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // One alpha byte per source pixel; the later & 0xff turns the signed byte into 0-255.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Without a clip, the whole destination drawable extent becomes a single-box region.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is clamped to 0 and the destination origin shifted by the same
        // amount: srcX=-3, dstX=10 becomes srcX=0, dstX=13.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's exclusive right and bottom edges, its size plus the
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDest to a source coordinate gives the destination coordinate, so srcX=0,
        // dstX=13 gives 13.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = (int)box.getX1();
            int dy1 = (int)box.getY1();
            int dx2 = (int)box.getX2();
            int dy2 = (int)box.getY2();

            // Each box is intersected with the source rectangle moved into destination space, so
            // no source pixel outside it is read. A box left empty makes the loops run zero times.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to the adjusted destination origin, so mask pixel
                // (0,0) lands on dstX, dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // Each factor is 255 - round(Sa*M/255). For example, Sa=255 and M=128 give
                    // 255-128 = 127.
                    int fbR = 255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);
                    int fbG = 255 - ((sa * ((mv >>>  8) & 0xFF) + 127) / 255);
                    int fbB = 255 - ((sa * ((mv)        & 0xFF) + 127) / 255);

                    // Destination red is the low byte, while mask red comes from bits 16-23.
                    // Example: d=200 and mask 128 under an opaque source give (200*127+127)/255 =
                    // 100.
                    int dr = ((dv & 0xFF) * fbR +  127)/255;
                    int dg = ((dv >>> 8 & 0xFF)   * fbG +  127)/255;
                    int db = ((dv >>> 16 & 0xFF)   * fbB +  127)/255;

                    // Channels are repacked in destination order, which leaves bits 24-31 zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }


    }
}
