/*
 * Blends one source colour, taken from element 0 of the source buffer, into the destination ARGB
 * int buffer through a per-channel RGB mask held in a BufferedImage. The mask is given at
 * construction, and its pixels are read again on every compose call. Mask pixel (0,0) lines up
 * with destination pixel (dstX, dstY). compose walks each box of the destination clip row by row,
 * steps the destination and mask indices together, and writes each blended pixel back in place.
 * srcX and srcY are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor implements IComposer
{
    /**
     * The mask width doubles as its row stride, so the int raster must store rows back to back
     * with no padding.
     */
    private final BufferedImage     maskImage;

    public ComposeXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int []) srcBuffer.getRawStorage();
        // The same colour is used at every destination pixel.
        int srcValue = srcRawStorage[0];

        // The cast needs an int-backed mask raster, or a ClassCastException is thrown.
        // BufferedImage.getData returns a copy of the raster, and this array is only read.
        int [] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip composes over the drawable's whole extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstIndex = y * dstStride + dx1;
                // The mask column is the destination x minus dstX. For example, dstX 10 and box x1
                // 12 start the row at mask column 2.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    // alphaFactor is 255 minus the destination alpha, so dA 255 gives 0 and
                    // removes the source term entirely.
                    int alphaFactor = 255 - (dstValue >>> 24);
                    // With this factor at 0, resultAlpha reduces to (255*alphaFactor+127)/255,
                    // which is alphaFactor. So dA 64 gives 191.
                    int maskAlphaFactor = 0;
                    // Each mask factor weights its destination channel, so a mask red of 255
                    // removes the destination red.
                    int maskRedFactor = 255 - ((maskValue >>> 16) & 0xFF);
                    int maskGreenFactor = 255 - ((maskValue >>> 8) & 0xFF);
                    int maskBlueFactor = 255 - (maskValue & 0xFF);

                    int resultAlpha = (255 * alphaFactor + (dstValue >>> 24) * maskAlphaFactor + 127) / 255;

                    // The clamps keep each channel within one byte, so the shifts in the pack
                    // below cannot spill into a neighbouring channel.
                    if (resultAlpha > 255)
                        resultAlpha = 255;

                    // Adding 127 before dividing by 255 rounds to nearest. Each channel is
                    // srcC*maskC/255*(255-dA) + dstC*(255-maskC), clamped to a byte. For example,
                    // dA 0, src red 200, dst red 100 and mask red 0 give (0 + 25500 + 127) / 255 =
                    // 100.
                    int resultRed = (((((srcValue >>> 16) & 0xFF) * ((maskValue >>> 16) & 0xFF) + 127) / 255) * alphaFactor + ((dstValue >>> 16) & 0xFF) * maskRedFactor + 127) / 255;

                    if (resultRed > 255)
                        resultRed = 255;

                    int resultGreen = (((((srcValue >>> 8) & 0xFF) * ((maskValue >>> 8) & 0xFF) + 127) / 255) * alphaFactor + ((dstValue >>> 8) & 0xFF) * maskGreenFactor + 127) / 255;

                    if (resultGreen > 255)
                        resultGreen = 255;

                    int resultBlue = ((((srcValue & 0xFF) * (maskValue & 0xFF) + 127) / 255) * alphaFactor + (dstValue & 0xFF) * maskBlueFactor + 127) / 255;

                    if (resultBlue > 255)
                        resultBlue = 255;

                    dstRawStorage[dstIndex] = (resultAlpha << 24) |
                                              (resultRed << 16) |
                                              (resultGreen << 8) |
                                              resultBlue;

                    // Both indices move one pixel per column and are recomputed from the row start
                    // for each y.
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
