package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composing a CA mask
 */
public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each destination channel is multiplied by the mask channel of the same color times the source
     * alpha and rounded to nearest. A mask value of 255 under an opaque source keeps the channel
     * and 0 clears it.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The surface must be backed by an int array. dstStride counts ints per row, not bytes.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        //loop through destination clip region
        if (dstClipOnSurface == null) {
            //we need at least a clip to run the below algorithm
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                // The mask origin sits at (dstX, dstY) on the surface. Example: with dstX=10,
                // dstY=5 and maskStride=100, pixel (12,7) reads mask index 2*100+2 = 202.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);//matching position in the mask
                for (int x = dx1; x < dx2; x++) {
                    //scale each destination channel by the matching mask channel
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int fbDiv, fbR, fbG,fbB;

                    final int divf = 255;
                    fbDiv = 255;
                    // 255*m/255 divides exactly, so each factor equals its mask channel times the
                    // source alpha and stays in 0..255.
                    fbR = (255 * ((sa * ((mv >>> 16)&0xFF) + 127) / 255) / fbDiv);
                    fbG = (255 * ((sa * ((mv >>> 8)&0xFF) + 127) / 255) / fbDiv);
                    fbB = (255 * ((sa * (mv&0xFF) + 127) / 255) / fbDiv);

                    //clamp result to limits
                    fbR = fbR>255?255:fbR;
                    fbG = fbG>255?255:fbG;
                    fbB = fbB>255?255:fbB;



                    // Destination red is the low byte, while mask red is bits 16 to 23, so
                    // channels pair by color, not by bit position. Adding 127 rounds to nearest:
                    // d=200 and m=128 under an opaque source give (25600+127)/255 = 100.
                    final int dr = (((dv&0xFF) * fbR) + 127) / divf;
                    final int dg = ((((dv>>>8)&0xFF) * fbG) + 127) / divf;
                    final int db = ((((dv>>>16)&0xFF) * fbB) + 127) / divf;

                    // Only the low 24 bits are written, so bits 24 to 31 of the pixel end up 0.
                    dstRawStorage[dstix] = ((db&0xFF)<<16)|((dg&0xFF)<<8)|(dr&0xFF);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
