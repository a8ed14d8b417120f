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
 * The destination bytes end up scaled by 255 minus the mask byte times the source alpha, with the
 * mask's channels crossed against the destination. The result matches ComposeAtop pixel for pixel.
 */
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask with one int per pixel.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), and every clip box must
                // fit inside the mask placed there.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //Output = Destination (1 - Source.alpha)

                    //fA = min((1 – Ad)/Aa, 1), Ad (Alpha of source found in destination) and Aa (Aplha defined in alpha mask)

                    int faDivR = ((mv >>> 16) & 0xff);
                    int faR = ( faDivR == 0 ? 0x7fff_ffff : (0xFF * 0xFF/* - Ad */) / faDivR );
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faG = ( faDivG == 0 ? 0x7fff_ffff : (0xFF * 0xFF/* - Ad*/) / faDivG );
                    int faDivB = (mv & 0xff);
                    int faB = ( faDivB == 0 ? 0x7fff_ffff : (0xFF * 0xFF/* - Ad*/) / faDivB );
                    if (faR > 255) { faR = 255; }
                    if (faG > 255) { faG = 255; }
                    if (faB > 255) { faB = 255; }

                    //fB = 1 - Aa, following the ratio between RGB and alpha (alpha is used as mask)
                    int fbDiv = 0xFF;
                    // With a mask byte m (times the source alpha) in 0..255, 0xFF * m / 0xFF is
                    // exactly m, and the product of at most 65025 cannot overflow. Each fb value
                    // therefore starts as m.
                    int fbR = 0xFF * ((sa * ((mv >>> 16) & 0xff) + 127) / 255) / fbDiv;
                    int fbG = 0xFF * ((sa * ((mv >>> 8) & 0xff) + 127) / 255) / fbDiv;
                    int fbB = 0xFF * ((sa * (mv & 0xff) + 127) / 255) / fbDiv;
                    // Because fb never exceeds 255 here, this step yields 255 - m. For example, m
                    // = 64 (opaque source) gives 191.
                    fbR = ( fbR > 255 ? 0 : 255 - fbR );
                    fbG = ( fbG > 255 ? 0 : 255 - fbG );
                    fbB = ( fbB > 255 ? 0 : 255 - fbB );

                    // (C = (1 - Source.alpha)) Output = ((Source * C) + (Dest * (1 - C)))
                    // (C = 1 - Source.alpha) Output = ((Source * C) + (Dest * (1 - C))) => Output = Source * C because Source = 0 in mask passthrough case
                    int dr = (((dv & 0xFF) * fbR) + 0x7F) / 255;
                    // The factor is applied with rounding to nearest. Example: 200 with factor 191
                    // becomes (38200 + 127) / 255 = 150.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
                    // Red goes back into bits 0-7 and blue into bits 16-23. Bits 24-31 become
                    // zero.
                    dstRawStorage[dstix] = (db << 16 ) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
