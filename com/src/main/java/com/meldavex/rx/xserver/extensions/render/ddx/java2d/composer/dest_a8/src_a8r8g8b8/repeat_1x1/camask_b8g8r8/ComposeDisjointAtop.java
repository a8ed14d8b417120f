package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * faA is max(1 - (1 - d)/As, 0) and fbA is min(1, (1 - As)/d), both on the 0..255 scale, d being
 * the destination alpha.
 */
public class ComposeDisjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1; y < dy2; y++)
            {
                int dstix = y*dstStride+dx1;
                // Mask pixel (0,0) aligns with destination (dstX, dstY), and every clip box must
                // lie inside the mask.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // FaAlpha OUT
                    int faA = ((sv>>>24) == 0) ? 0x7FFFFFFF : (0xFF * (0xFF - (dv & 0xFF))) / (sv>>>24);
                    // The line above gives 255 * (255 - d) / As, and the complement gives 0 above
                    // 0xFF; e.g. As 200 and d 128 give 161, so 94.
                    faA = (faA > 0xFF) ? 0 : 0xFF - faA;

                    // FbAlpha
                    int fbA;
                    int fbDiv = dv & 0xFF;
                    if (fbDiv == 0) {
                        fbA = 0x7FFFFFFF; // TODO CHECK correct?
                    } else {
                        fbA = (0xFF * (0xFF - (sv>>>24))) / fbDiv;
                    }
                    // Zero alpha takes 0x7FFFFFFF and is clamped to 0xFF like any quotient above
                    // it.
                    if (fbA > 0xFF) {
                        fbA = 0xFF;
                    }

                    // APPLY
                    int da = (((sv>>>24) * faA) + ((dv & 0xFF) * fbA) + 0x7F) / 0xFF;
                    // Worked: source alpha 200 with destination 128 gives (18800 + 13952 + 127) / 255
                    // = 128. With d 0 both products vanish and da is 0.
                    if (da > 0xFF) {
                        da = 0xFF;
                    }

                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
