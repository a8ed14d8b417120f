package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Conjoint OutReverse with component alpha. Each destination channel is scaled by 1 - min(1,
 * Sa/Da), and Sa times the mask byte stands in for Sa on colour channels.
 */
public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The source is one repeated alpha byte, Sa for every pixel.
        byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        // ONLY the java Buffered image is supported right now

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Duplicate code here
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // No clipping here
            for (int y = dy1; y < dy2; y++) {
                // The mask origin sits at (dstX, dstY). For example, dstX 10, dstY 5, pixel (12,
                // 7) and maskStride 100 give index 202. Mask rows are taken as packed, width ints
                // each.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // D(dst) = (1 - min(1, Sa/Da)) * D

                    int fbDiv = dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv & 0xff) / fbDiv;
                    // The mask's low byte pairs with red and its third byte with blue, following
                    // the b8g8r8 layout.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * (mv & 0xff)/ fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 8) & 0xff)/ fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 16) & 0xff)/ fbDiv;

                    // A ratio above 255 means min(1, ...) reached 1. Clamping before any multiply
                    // also keeps MAX_VALUE from overflowing.
                    fbA = fbA > 255 ? 0: 255 - fbA;
                    fbR = fbR > 255 ? 0: 255 - fbR;
                    fbG = fbG > 255 ? 0: 255 - fbG;
                    fbB = fbB > 255 ? 0: 255 - fbB;

                    int da = (((dv >>> 24) * (fbA)) + 127 ) / 255 ;
                    // Rounded division. For example, Dr 200, Sa 255, mask 100 and Da 200 give ratio
                    // 127, factor 128, and (200*128+127)/255 = 100.
                    int dr = ((((dv >>> 16) & 0xff) * (fbR)) + 127 ) / 255 ;
                    int dg = ((((dv >>> 8) & 0xff) * (fbG)) + 127 ) / 255 ;
                    int db = (((dv & 0xff) * (fbB)) + 127 ) / 255 ;

                    // Save in dest buffer
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;

                }
            }
        }
    }
}
