/*
 * Scales each destination pixel in place by inverted per-channel factors built from the mask and
 * the destination alpha, over the area where the source picture would land. The source's pixel
 * data is never read; its origin, size and surface translation only bound the area. compose shifts
 * negative source origins and clips each destination clip box to the mapped source extent. It then
 * walks rows over the raw destination int array and the mask data. The mask is set at construction
 * and indexed from the adjusted destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;
    public ComposeConjointOutReverse(BufferedImage maskImage){
        this.maskImage=maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Needs an int-backed raster, since getData returns a copy; rows use the image width as
        // the stride.
        int[] maskRawStorage = (((DataBufferInt)maskImage.getData().getDataBuffer()).getData());
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to zero with the destination origin shifted equally,
        // keeping positions paired.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Only the source extent is used here, mapped through toDest, to limit the area.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamps the box to the mapped source extent; crossed limits skip the box.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix, maskix, x;
                dstix = (y * dstStride + dx1);
                // The mask index counts from the adjusted dstX/dstY, so mask pixel (0,0) pairs
                // with that point.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // All four factors divide by the destination alpha.
                    int fbA=0,fbR=0,fbG=0,fbB=0,fbDiv=dv>>>24;
                    fbA=(fbDiv==0)?Integer.MAX_VALUE:(0xff*0xff)/fbDiv;
                    // The factor is 255*mask/destAlpha; e.g. alpha 128 with mask red 64 gives 127,
                    // and mask red 255 gives 508.
                    fbR=(fbDiv==0)?Integer.MAX_VALUE:(0xff*((mv>>>16)&0xff))/fbDiv;
                    fbG=(fbDiv==0)?Integer.MAX_VALUE:(0xff*((mv>>>8)&0xff))/fbDiv;
                    fbB=(fbDiv==0)?Integer.MAX_VALUE:(0xff*(mv&0xff))/fbDiv;
                    // Values over 255 become 0, and others become 255 minus the value. Before this
                    // step fbA is exactly 255 at alpha 255 and larger otherwise, so fbA ends up 0
                    // for every pixel and the written alpha is always 0. Zero destination alpha
                    // gives MAX_VALUE, so every channel factor is 0.
                    fbA=(fbA>255)?0:255-fbA;
                    fbR=(fbR>255)?0:255-fbR;
                    fbG=(fbG>255)?0:255-fbG;
                    fbB=(fbB>255)?0:255-fbB;

                    int da,dr,dg,db;
                    da=((dv>>>24)*fbA+0x7f)/255;
                    // Round-to-nearest scaling: red 200 with factor 128 gives 25727/255 = 100, and
                    // factor 0 clears it.
                    dr = (((dv>>>16)&0xff)*fbR+0x7f)/255;
                    dg = (((dv>>>8)&0xff)*fbG+0x7f)/255;
                    db = (((dv)&0xff)*fbB+0x7f)/255;
                    dstRawStorage[dstix] = da<<24|dr<<16|dg<<8|db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
