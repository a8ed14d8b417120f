package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

/**
 * This composition performs the PictOpDisjointAtopReverse operation
 * through a component-alpha mask (M):
 * <p>
 * <pre>
 *  Fa = min(1, (1 - Da) / (Sa * Mc))
 *  Fb = max(0, 1 - (1 - Sa * Mc) / Da)
 *
 *  Dca = Sca * Mc * Fa + Dca * Fb
 * </pre>
 * </p>
 */
public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Component-alpha mask. Each pixel holds red coverage in the low byte and blue coverage in
     * bits 16 to 23, which is the reverse of the a8r8g8b8 source and destination pixels.
     */
    private final BufferedImage maskImage;
    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Writes each result back into the destination buffer in place, inside the clip only. A null
     * clip means the whole destination drawable.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        //  Do all Java2D-specific work up front outside of our rendering loop
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int [])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        DataBufferInt maskBuffer = (DataBufferInt)maskImage.getData().getDataBuffer();
        int [] maskRawStorage = maskBuffer.getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0, and the destination origin moves by the same
        // amount. toDestX and toDestY keep their offset, and the mask, which is indexed from dstX
        // and dstY, still lines up with source column and row 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //  Pre-calculate some constants so we don't have to do it on every each pixel
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is narrowed to the source extent mapped into destination space. If the
            // box ends up empty, the loops below run zero times.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha channel divides by the source alpha.
                    int faDivA = sv >>> 24;
                    int faDivR = ((sv >>> 24) * (mv & 0xff) + 127) / 255;
                    int faDivG = ((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255;
                    int faDivB = ((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255;
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivA;
                    // A zero Sa*Mc gives MAX_VALUE, which the clamp turns into Fa = 1,
                    // the value of min(1, x / 0). Example: Da=128, Sa=255, Mc=200 gives
                    // 255*127/200 = 161, about 0.63.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;

                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // This is Fb in 0..255 units. Da = 0 gives MAX_VALUE, which the next step
                    // turns into 0. Example: Sa=255, Mc=200, Da=128 gives 255*55/128 = 109, so
                    // Fb = 255 - 109 = 146. For alpha the source alpha takes the place of the mask.
                    int fbDiv = dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sv >>> 24))) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * (mv & 0xff))) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * ((mv >>> 8) & 0xff))) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * ((mv >>> 16) & 0xff))) / fbDiv;

                    // A quotient above 255 means 1 - x is negative, so max(0, ...) gives 0.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Adding 0x7f before dividing by 255 rounds to nearest. Two terms can sum past
                    // 255*255, so each channel is clamped. Example: Sa=200, Fa=161, Da=128, Fb=146
                    // gives (32200 + 18688 + 127)/255 = 200.
                    int da = (((sv >>> 24) * faA) + ((dv >>> 24) * fbA) + 0x7f) / 255;
                    if (da > 255) {
                        da = 255;
                    }

                    int dr = ((((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255) * faR) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = ((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG) + (((dv >>> 8) & 0xff) * fbG) + 0x7f) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = (((((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faB) + ((dv & 0xff) * fbB) + 0x7f) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
