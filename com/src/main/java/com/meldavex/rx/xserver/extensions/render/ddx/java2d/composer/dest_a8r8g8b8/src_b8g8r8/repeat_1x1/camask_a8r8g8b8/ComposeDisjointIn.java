package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {
    /**
     * Per-channel mask with its origin at (dstX, dstY). Clip boxes must fall inside it after that
     * offset.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            final int srcX,
            final int srcY,
            final int dstX,
            final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1x1 repeating source: a single pixel for the whole area
        final int sv = srcRawStorage[0];

        final DataBufferInt dataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = dataBuffer.getData();
        // Rows are stepped by the image width, so the int raster is taken to be tightly packed.
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                // The mask index is destination coordinates minus (dstX, dstY), then it moves one
                // per pixel with dstix.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x<dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (mv >>> 24);
                    int faDivR = (mv >>> 16)&0xff;
                    int faDivG = (mv >>> 8)&0xff;
                    int faDivB = (mv)&0xff;

                    // A zero mask channel gives MAX_VALUE, and so Fa=0 and a cleared channel.
                    // Example: destination alpha 128 and mask 255 give 255*127/255=127, so Fa=128.
                    // A transparent destination with mask 255 gives 255, so Fa=0.
                    int faA = faDivA == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivA;
                    int faR = faDivR == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivR;
                    int faG = faDivG == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivG;
                    int faB = faDivB == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivB;

                    // Fa = 1 - min(1, (1-Ab)/Aa)
                    faA = faA > 255 ? 0 :255 - faA;
                    faR = faR > 255 ? 0 :255 - faR;
                    faG = faG > 255 ? 0 :255 - faG;
                    faB = faB > 255 ? 0 :255 - faB;

                    // src*Fa, destination does not contribute
                    int da = (faDivA*faA + 127)/255;

                    // No clamp is needed, since both factors are at most 255 and the largest
                    // result is (255*255+127)/255=255. Source red comes from the low byte.
                    // Example: red 200, mask 255 and Fa 128 give (200*128+127)/255=100.
                    int dr = (((sv&0xff)*faDivR + 127)/255*faR + 127)/255;

                    int dg = (((sv >>> 8 & 0xff)*faDivG + 127)/255*faG + 127)/255;

                    int db = (((sv >>> 16 & 0xff)*faDivB + 127)/255*faB + 127)/255;

                    // The channels are packed as alpha, red, green, blue from the high byte down.
                    dstRawStorage[dstix] = (da << 24)|(dr << 16)|(dg << 8)|(db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
