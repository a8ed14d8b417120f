/*
 * Composites one source alpha byte through a per-channel a8r8g8b8 mask onto an int a8r8g8b8
 * destination, writing back into its raw int array and holding only the mask image given at
 * construction. compose covers each clip box, or the whole drawable when the clip is null, moving
 * destination and mask indices together along each row. Per pixel it weakens each destination
 * channel by the ratio of the mask-weighted source to the destination alpha, then adds the
 * weighted source to alpha only.
 */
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

public class ComposeConjointOver implements IComposer {

    /**
     * Read as packed ints, one per pixel, through its DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only element 0 is read, so the same source alpha applies everywhere.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable's extents.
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
                // The mask's top-left pixel matches destination point (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = dv >>> 24;
                    // Zero dest alpha yields MAX_VALUE, which maps to a factor of 0 below. Source
                    // 255 and mask 128 over dest alpha 255 give 128, then 127.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xff) * (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xff) * (mv >>> 16 & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xff) * (mv >>> 8 & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xff) * (mv & 0xff)) / fbDiv;

                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Source alpha enters weighted by the mask alpha. The clamp keeps alpha within
                    // 8 bits before the shift.
                    int da = (((mv >>> 24) * (sv & 0xff)) + ((dv >>> 24) * fbA) + 0x7f) / 0xFF;
                    // Zero source alpha gives factors of 255 and keeps alpha as it was; source 255
                    // and mask 128 over dest alpha 255 give (32640 + 32385 + 127) / 255 = 255.
                    da = da > 255 ? 255 : da;
                    // The source has no color, so colors are the scaled destination alone,
                    // rounded; zero destination alpha clears them.
                    int dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 0xFF;
                    int dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xFF;
                    int db = (((dv & 0xff) * fbB) + 0x7f) / 0xFF;

                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db << 0));

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
