package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * compose operation for:
 * 
 * componentAlpha operate is OperateAtopReverse:
 * 
 * op:OperateAtopReverse
 * 
 * <br/>
 * srcDepth:8<br/>
 * dstDepth:32<br/>
 * maskDepth:32<br/>
 * <br/>
 * srcRepeat:Yes<br/>
 * srcAlphaMap:None<br/>
 * maskRepeat:UnImportant<br/>
 * maskAlphaMap:UnImportant<br/>
 */
public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * AtopReverse with a 1x1 alpha-only source. Source alpha is weighted by the destination's
     * transparency, and the destination is weighted per channel by the mask.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        byte sv = srcRawStorage[0]; // storage corresponds with scan line units

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The stride equals the mask width, so rows are taken as unpadded.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {

                int dstix = y * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY). Clip boxes outside that rectangle would
                // index past the mask array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // acutal computing
                    int fa = 255 - (dv >>> 24);
                    // Each fb is the source alpha times the mask channel: 255 keeps that
                    // destination channel and 0 clears it.
                    int fbA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
                    int fbR = ((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255;
                    int fbG = ((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    int fbB = ((sv & 0xFF) * ((mv) & 0xFF) + 127) / 255;

                    // pre-multiplied:
                    // compute da, dr, dg, db
                    int da = (((((sv & 0xFF) * (mv >>> 24) + 127) / 255) * fa) + ((dv >>> 24) * fbA) + 127) / 255;
                    // Example: src alpha 255, dst alpha 100 and mask alpha 128 give (128*155 +
                    // 100*128 + 127)/255 = 128.
                    if (da > 255) da = 255;

                    // Source color is zero, so each channel is the destination channel times its
                    // factor. Example: 200 with source 255 and mask 128 gives (25600 + 127)/255 =
                    // 100.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255; // * fdb/255
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255; // * fdb/255
                    int db = ((((dv) & 0xFF) * fbB) + 127) / 255; // * fdb/255

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
