/*
 * Computes, for every pixel of the clip, a blend of one source colour and the existing destination
 * pixel. compose takes the colour from element 0 of the source buffer and defaults a null clip to
 * the drawable's extents. It walks each box row by row, with a destination index and a mask index
 * advancing together. Mask pixel (0,0) lines up with destination point (dstX, dstY), so boxes must
 * stay within the mask area. Each result is written back in place with its top byte zero.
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

/**
 * Adds a source colour, repeated from its first pixel and weighted by a component-alpha mask, to
 * the destination scaled by the inverse of that mask.
 */
public class ComposeConjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage){
        this.maskImage = maskImage;

    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        // getData copies the mask into a Raster; the int cast needs an int-packed image, and the
        // stride assumes one array element per pixel.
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
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int fbDiv=255;

                    // fbDiv is 255, so each factor is the mask byte itself, and the lines below
                    // turn it into 255 minus that byte.
                    int fbR = 255 * (mv&0xff) / fbDiv;
                    int fbG = 255 * ((mv >>> 8)&0xff) / fbDiv;
                    int fbB = 255 * ((mv>>>16)&0xff) / fbDiv;

                    fbR = fbR>255?0:255 - fbR ;
                    fbG = fbG>255?0:255 - fbG ;
                    fbB = fbB>255?0:255 - fbB ;

                    //So our formula is
                    //Dr = clamp( Dr*fbR + Sr*Mr)

                    int dr =  (((mv&0xff)*((sv >>> 16)&0xff)) + ((dv >>> 16)&0xff)*fbR + 127)/255  ;
                    // The source term is weighted by the mask, so the sum stays within 255. Source
                    // 200, destination 200 and mask 0 give (0+51000+127)/255 = 200. Mask 255
                    // leaves just the source value.
                    if(dr>255) dr = 255;

                    // Green pairs mask bits 8-15 with source bits 8-15: source 0, destination 100
                    // and mask 128 give (0+12700+127)/255 = 50.
                    int dg =  ( (((mv >>> 8)&0xff)*((sv >>> 8)&0xff)) + ((dv >>> 8)&0xff)*fbG + (127))/255  ;
                    if(dg>255) dg = 255;

                    // Blue pairs mask bits 16-23 with the source's low byte, so the mask's channel
                    // bytes run in the reverse order of the pixel's.
                    int db =  ( (((mv>>>16)&0xff)*(sv&0xff)) + (dv&0xff)*fbB + (127))/255  ;
                    if(db>255) db = 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }

    }

}
