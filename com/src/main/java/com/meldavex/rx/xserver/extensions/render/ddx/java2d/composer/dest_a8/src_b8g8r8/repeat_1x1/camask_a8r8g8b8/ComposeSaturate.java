/*
 * Adds to each 8-bit destination alpha, in place, as much of the mask alpha as still fits below
 * full coverage, so no alpha goes down. compose walks every clip box row by row and pairs each
 * destination byte with the mask pixel at the same offset from (dstX, dstY). A null clip stands
 * for the whole drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

//
// This operation is Porter/Duff SATURATE
//
// d(Da) = min(1,(1 - Da)/Ma) + Da, clamped to 1
//
public class ComposeSaturate implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Each int is one packed mask pixel with its alpha in bits 24 to 31. The cast needs an
        // int-backed raster.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance()
                             .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2;  ++y) {

                int dstix = y*dstStride + dx1;
                // Destination (x, y) reads mask (x - dstX, y - dstY), so the mask must cover every
                // clipped pixel.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // The byte is sign-extended, so it is masked with 0xff wherever it is used.
                    int dv = dstRawStorage[dstix];
                    // Mask Alpha
                    int mv = maskRawStorage[maskix];

                    // Porter-Duff: SATURATE, Fa = min(1, (1 - Da)/Ma)
                    int faDivA = (mv >>> 24);
                    // Ma = 0 skips the division, and the factor is multiplied by Ma below, so it
                    // adds nothing. Example: Da=100 and Ma=50 give 255*155/50 = 790, which is
                    // clamped to 255.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255*(255 - (dv & 0x00ff))/faDivA;
                    if (faA > 255) {
                        faA = 255;
                    }

                    //  0 to 1 range coverage + 0 to 255 range intermediate rgb
                    int da = (faA*faDivA + 127)/255 + (dv & 0x00ff);
                    // The source is opaque, so Fa is scaled by Ma and added to Da. Where Ma = 0
                    // Da is kept; otherwise the sum stays at or below 255
                    // (e.g. (197*200 + 127)/255 + 100 = 255).
                    if (da > 255) {
                        da = 255;
                    }

                    // Continuing the example, (255*50 + 127)/255 = 50, so da = 150. While room
                    // remains, the full mask alpha is added.
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                    // Both indexes step together.
                    maskix++;

                }
            }
        }
    }
}
