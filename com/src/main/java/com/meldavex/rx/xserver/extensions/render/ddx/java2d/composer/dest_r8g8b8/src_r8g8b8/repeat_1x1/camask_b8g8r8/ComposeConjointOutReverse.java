/*
 * Scales each destination pixel inside the clip by the inverse of a component-alpha mask, channel
 * by channel. compose walks the clip boxes row by row, moving a destination index and a mask index
 * together so that mask pixel (0,0) sits under destination point (dstX, dstY). With a null clip it
 * covers the drawable's extents. Only the destination and the mask feed the result, and the top
 * byte of each written pixel is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage){
        this.maskImage = maskImage;

    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[]maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            //Apply on all the drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        for(Box box  : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();


            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Boxes must lie inside the mask area, or the index reads into another mask row or
                // runs past the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int fbDiv=255;

                    // With fbDiv at 255, each factor equals its mask byte, which is at most 255,
                    // so the next step always yields 255 minus the mask byte.
                    int fbR = 255 * (mv&0xff) / fbDiv;
                    int fbG = 255 * ((mv >>> 8)&0xff) / fbDiv;
                    int fbB = 255 * ((mv>>>16)&0xff) / fbDiv;

                    fbR = fbR>255?0:255 - fbR ;
                    fbG = fbG>255?0:255 - fbG ;
                    fbB = fbB>255?0:255 - fbB ;

                    //Destination factor is the inverse of the mask channel
                    //So our formula is
                    //Dr = Dr*fbR / 255 (rounded)

                    int dr =  (((dv >>> 16)&0xff)*fbR + (127))/255;
                    // Destination red 200 with mask 64 gives factor 191 and (38200+127)/255 = 150;
                    // mask 0 keeps the byte and mask 255 clears it.
                    int dg =  (((dv >>> 8)&0xff)*fbG + (127))/255;
                    int db =  ((dv&0xff)*fbB + (127))/255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                }
            }
        }

    }
}
