/*
 * Rewrites the alpha byte of each destination pixel inside the clip region, in place, walking clip
 * boxes row by row with exclusive right and bottom edges. Each byte is scaled by a fixed full
 * factor of 255 with rounding. Because of that, the stored value equals the old one. The mask
 * image given at construction is indexed alongside the destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
                        int srcY, int dstX, int dstY) {
        // Destination bytes are one per pixel, found at y*stride + x.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // 8-bit per pixel
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip becomes a region that spans the drawable's extents.
        if (dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface){
            int dx1 = (int)box.getX1();
            int dy1 = (int)box.getY1();
            int dx2 = (int)box.getX2();
            int dy2 = (int)box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask index relative to the mask origin at (dstX, dstY). For dstX=4, dstY=1,
                // width 16 and pixel (6, 3), this is 2*16+2 = 34.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA = (255 );
                    // Rounding keeps the byte unchanged: dv=200 gives (51000+127)/255 = 51127/255
                    // = 200, and dv=0 stays 0.
                    int da = (((dv & 0xff) * fbA+ 0x7f)/0xff);
                    dstRawStorage[dstix]=(byte)da;
                }
            }
        }
    }

}
