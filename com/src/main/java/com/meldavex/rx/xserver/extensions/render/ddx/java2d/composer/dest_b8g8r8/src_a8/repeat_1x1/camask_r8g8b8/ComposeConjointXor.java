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
 *
 */
public class ComposeConjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each destination channel is multiplied by 255 minus the mask channel of the same color times
     * the source alpha, and rounded to nearest. The pixels written match those of
     * ComposeConjointOver.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The surface must be backed by an int array. dstStride counts ints per row, not bytes.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // getData() copies the whole mask raster, so each call reads a snapshot. The cast requires
        // an int-packed image type.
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
                // The mask origin sits at (dstX, dstY). Example: with dstX=0, dstY=0 and
                // maskStride=64, pixel (3,2) reads mask index 2*64+3 = 131.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);//matching position in the mask
                for (int x = dx1; x < dx2; x++) {
                    //scale each destination channel by the inverse of the matching mask channel
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int faDivR, faDivG,faDivB;
                    int fbDiv, fbR, fbG,fbB;
                    int faR, faG,faB;
                    int divf;

                    divf = 255;
                    faDivR = (mv >>> 16)&0xFF;
                    faDivG = (mv >>> 8)&0xFF;
                    faDivB = mv&0xFF;

                    //Check division by 0
                    faR = faDivR==0?Integer.MAX_VALUE:( (255*255) / faDivR);
                    // A zero mask channel yields Integer.MAX_VALUE instead of dividing by zero.
                    faG = faDivG==0?Integer.MAX_VALUE:( (255*255) / faDivG);
                    faB = faDivB==0?Integer.MAX_VALUE:( (255*255) / faDivB);

                    // A factor above 255 becomes 0. Example: m=100 gives 65025/100 = 650, so 0,
                    // and m=255 gives 255, so 0.
                    faR = faR>255?0:(255-faR);
                    faG = faG>255?0:(255-faG);
                    faB = faB>255?0:(255-faB);

                    fbDiv = 255;
                    // 255*m/255 divides exactly, so fb starts as the mask channel times the source
                    // alpha, and the next step turns it into 255-m, which is always in 0..255.
                    fbR = (255 * ((sa * ((mv >>> 16)&0xFF) + 127) / 255) / fbDiv);
                    fbG = (255 * ((sa * ((mv >>> 8)&0xFF) + 127) / 255) / fbDiv);
                    fbB = (255 * ((sa * (mv&0xFF) + 127) / 255) / fbDiv);

                    fbR = fbR>255?0:(255-fbR);
                    fbG = fbG>255?0:(255-fbG);
                    fbB = fbB>255?0:(255-fbB);

                    // Red is the low destination byte and is paired with mask bits 16 to 23.
                    // Example: d=255 and m=51 under an opaque source give factor 204 and
                    // (52020+127)/255 = 204.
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
