/*
 * Walks the clip, or the whole destination when none is given, box by box, and cuts each box to
 * the area the source covers. It then steps the source, destination and mask indices together
 * along each row, writing each blended pixel back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Adds the source weighted by the mask to the destination scaled by the inverse of the source
 * alpha times the mask, channel by channel.
 */
public class ComposeOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // These casts need int-backed surfaces with one packed pixel per element; a stride is the
        // element count between rows.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData returns a copy, so this mask array is a fresh snapshot on each
        // call, indexed with the image width as the row length.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving both origins together keeps toDestX fixed. For example, srcX -1 with dstX 6
        // becomes 0 and 7, so the left clamp below rises from 6 to 7.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        int x1, y1, x2, y2, x,y, srcix, dstix, maskix;
        int sv, dv, mv, dr, dg, db;
        int fbR, fbG, fbB;

        for(Box commonBox : dstClipOnSurface)
        {
            x1 = commonBox.getX1();
            y1 = commonBox.getY1();
            x2 = commonBox.getX2();
            y2 = commonBox.getY2();

            // Each box is cut to the source span in destination coordinates; without overlap, no
            // pixel is visited.
            if(x1 < srcX + toDestX)
            {
                x1 = srcX + toDestX;
            }

            if(y1 < srcY + toDestY)
            {
                y1 = srcY + toDestY;
            }

            if(x2 > srcX2 + toDestX)
            {
                x2 = srcX2 + toDestX;
            }

            if(y2 > srcY2 + toDestY)
            {
                y2 = srcY2 + toDestY;
            }

            for(y = y1; y < y2; y++)
            {
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;
                // Mask pixel (0, 0) lines up with destination (dstX, dstY), taken after any origin
                // shift above.
                maskix = ((y - dstY) * maskStride) + ((x1 - dstX));
                
                for(x = x1; x < x2; x++)
                {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // Over: Source = 1, Dest = 1-Sa
                    fbR = (255 - (((sv >>> 24) * ((mv >>> 16)&0xff) + 127) / 255));
                    fbG = (255 - (((sv >>> 24) * ((mv >>> 8)&0xff) + 127) / 255));
                    fbB = (255 - (((sv >>> 24) * ((mv)&0xff) + 127) / 255));

                    // Source red in bits 16-23 pairs with the low destination byte. The clamp
                    // keeps the sum within a byte; with mask 0 the destination is kept.
                    dr = (((((mv >>> 16) & 0xff)*((sv >>> 16)&0xff)) + (((dv)&0xff)*fbR) + 127) / 255);
                    // Example: mask 255 with source alpha 0 and source red 255 over destination
                    // red 255 gives fbR 255 and (65025 + 65025 + 127) / 255 = 510 before this
                    // clamp.
                    if(dr > 255)
                    {
                        dr = 255;
                    }
                    // Green and blue repeat the red sum. For red, an opaque source with red 200
                    // under mask 128 over destination red 100 gives fbR 127 and (25600 + 12700 +
                    // 127) / 255 = 150.
                    dg = (((((mv >>> 8) & 0xff)*((sv >>> 8)&0xff)) + (((dv>>>8)&0xff)*fbG) + 127) / 255);
                    if(dg > 255)
                    {
                        dg = 255;
                    }
                    db = ((((mv & 0xff)*((sv)&0xff)) + (((dv >>> 16)&0xff)*fbB) + 127) / 255);
                    if(db > 255)
                    {
                        db = 255;
                    }

                    // Red goes back to the low byte and blue to bits 16-23, and the top byte is
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    // The three indices step one int per pixel, keeping source, mask and
                    // destination on the same column.
                    srcix++;
                    maskix++;
                    dstix++;
                }
            }
        }
    }
}
