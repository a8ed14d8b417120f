/*
 * Scales each destination channel of an int-per-pixel surface in place, by a factor built from the
 * A8 source alpha, one mask byte and the destination alpha. compose gets the three backing arrays
 * and uses the destination drawable's extents when the clip is null. It rebases negative source
 * coordinates onto the destination origin and clips every box to the source extent. It then runs a
 * destination, a mask and a source index in step across each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Like the in-reverse variant, each destination channel is scaled by a factor derived from its
 * alpha, the source alpha and the mask. Here, though, factors above 255 saturate to 255 instead of
 * becoming 0. Only the source alpha bytes are read.
 */
public class ComposeDisjointOutReverse implements IComposer {

    /**
     * Per-channel mask as packed ints, read with maskImage's width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the source alpha bytes are read.
        byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        int srcStride = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is trimmed to zero while the destination origin advances by the
        // same amount, so the source-to-destination offset stays fixed.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the exclusive far edges of the source, after surface translation,
        // and are used to clip each box.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++){
                int dstix = y*dstStride + dx1;
                // Mask coordinates are destination coordinates minus dstX/dstY; source coordinates
                // are destination coordinates minus toDestX/toDestY.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                for(int x = dx1; x < dx2; x++){
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    byte sv = srcRawStorage[srcix];

                    int fbDiv = (dv >>> 24);
                    // With destination alpha 0 the quotient is replaced by Integer.MAX_VALUE.
                    // After clamping that becomes 255, and (c*255+127)/255 equals c, so a fully
                    // transparent pixel keeps every byte.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv & 0xFF))/fbDiv;
                    // Example: source 255 and mask byte 64 with destination alpha 128 give
                    // 255*191/128=380, which clamps to 255. With alpha 255 it gives 191.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * (mv&0xff))/fbDiv);
                    // Green takes the mask's second byte and blue its third. A mask byte of 255
                    // with source 255 gives (65025-65025)/alpha=0, which zeroes that channel.
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * ((mv>>>8)&0xff))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * ((mv>>>16)&0xff))/fbDiv;

                    if(fbA > 255) fbA = 255;
                    if(fbR > 255) fbR = 255;
                    if(fbG > 255) fbG = 255;
                    if(fbB > 255) fbB = 255;

                    // The scaling rounds to nearest: alpha 200 with factor 127 gives
                    // (25400+127)/255=100.
                    int da = (((dv>>>24)*fbA + 127)/255);
                    int dr = (((dv>>>16)&0xff)*fbR + 127)/255;
                    int dg = (((dv>>>8)&0xff)*fbG + 127)/255;
                    int db = ((dv&0xff)*fbB + 127)/255;

                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
