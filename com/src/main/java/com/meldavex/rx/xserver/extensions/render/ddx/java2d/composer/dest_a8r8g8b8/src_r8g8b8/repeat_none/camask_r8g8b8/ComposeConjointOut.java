/*
 * Composites an RGB source picture onto an ARGB destination surface through a per-channel mask
 * image, using inverted factors. Each channel's factor is 255 minus 255*destAlpha/mask, or 0 when
 * that quotient exceeds 255, and it scales the source color. compose shifts negative source
 * origins, maps source coordinates into the destination, and clips every destination clip box to
 * the mapped source extent. It then walks raw int rows with the source, destination and mask
 * indexes kept in step. The mask is fixed at construction and addressed from the adjusted
 * destination origin.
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

public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;
    public ComposeConjointOut(BufferedImage maskImage){
        this.maskImage=maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // The cast requires an int-backed raster, and getData returns a copy; the image width
        // serves as the row stride.
        int[] maskRawStorage = (((DataBufferInt)maskImage.getData().getDataBuffer()).getData());
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to zero and the destination origin shifts equally,
        // keeping pixels paired.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Source-to-destination offset, so srcX+toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Limits the box to destination pixels that have source pixels behind them; crossed
            // limits skip the box.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            for (int y = dy1; y < dy2; y++) {
                int srcix, dstix, maskix, x;
                srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                dstix = (y * dstStride + dx1);
                // The mask is read relative to the adjusted destination origin, and the source by
                // undoing the offset.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA=255, faDivR=(mv>>>16)&0xff, faDivG=(mv>>>8)&0xff, faDivB=mv&0xff;
                    // Divided by 255, faA is exactly the destination alpha.
                    int faA =(255*(dv>>>24))/faDivA;
                    // A zero mask channel yields MAX_VALUE, which the inversion below turns into
                    // 0.
                    int faR =(faDivR==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivR;
                    int faG =(faDivG==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivG;
                    int faB =(faDivB==0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivB;
                    // Anything over 255 becomes 0, otherwise the value is replaced by 255 minus
                    // it. Because faA is the destination alpha, the written alpha is 255 minus it.
                    // E.g. dest alpha 64 with mask red 255 gives faR 64, inverted to 191.
                    faA=(faA>255)?0:255-faA;
                    faR=(faR>255)?0:255-faR;
                    faG=(faG>255)?0:255-faG;
                    faB=(faB>255)?0:255-faB;

                    int da,dr,dg,db;
                    da=faA;
                    // Round-to-nearest scaling: red 200 with factor 191 gives 38327/255 = 150, and
                    // a factor of 0 clears the channel.
                    dr = (((sv>>>16)&0xff)*faR+0x7f)/255;
                    dg = (((sv>>>8)&0xff)*faG+0x7f)/255;
                    db = (((sv)&0xff)*faB+0x7f)/255;
                    // Source alpha bits are never read.
                    dstRawStorage[dstix] = da<<24|dr<<16|dg<<8|db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
