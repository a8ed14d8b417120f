/*
 * Blends one repeated source pixel through a per-channel mask into an int-per-pixel surface, in
 * place, for each clip box. compose reads the source's first pixel once and falls back to the
 * drawable extents when no clip is given. It then walks each box row by row, stepping a surface
 * index and a mask index together with the mask origin at (dstX, dstY). Per channel the result is
 * (m*s + d*fb + 127)/255, with fb = 255 - sa*m/255, clamped to a byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Composes one repeated source pixel through a per-channel r8g8b8 mask onto an r8g8b8 surface. The
 * source is scaled by the mask, and the inverse of the mask times the source alpha scales what
 * remains of the destination.
 */
public class ComposeDisjointOver implements IComposer
{
    /**
     * The image must be int-backed for the DataBufferInt cast in compose. Only its low three bytes
     * per pixel are used.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // sv is read once. Its top byte is the source alpha used in fb, and its low bytes are the
        // colour added under the mask.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // maskStride is the image width, so mask rows are indexed as width ints apart.
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();


            for (int y = dy1; y < dy2; y++)
            {
                final int startDstix = y * dstStride + dx1;
                // Mask coordinates are surface coordinates minus (dstX, dstY). For example,
                // dstX=10, dstY=5, a box at (12, 7) and maskStride 100 give 202.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1, dstix = startDstix; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = 0xFF;
                    // sa*m/0xFF truncates, so sa=255, m=55 gives fbR = 200. A zero source alpha
                    // leaves fbR at 0xFF and keeps the whole destination.
                    int fbR = 0xFF * (0xff - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 0xFF) / fbDiv;
                    int fbG = 0xFF * (0xff - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 0xFF) / fbDiv;
                    int fbB = 0xFF * (0xff - (sv >>> 24) * ((mv) & 0xFF) / 0xFF) / fbDiv;

                    // fbR is 0xFF - sa*m/0xFF, which is never above 0xFF, so this clamp leaves it
                    // unchanged.
                    fbR = fbR > 0xFF ? 0xFF : fbR;
                    fbG = fbG > 0xFF ? 0xFF : fbG;
                    fbB = fbB > 0xFF ? 0xFF : fbB;


                    // The sum stays below 2*255*255+127, which fits an int. E.g. opaque s=200,
                    // d=100, m=55 gives (11000+20000+127)/255 = 122. The clamp keeps each channel
                    // in a byte.
                    int dr = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    // The clamp matters when the sum exceeds 255*255. For example, a transparent
                    // source s=255 with m=255 over d=255 gives (65025+65025+127)/255 = 510, stored
                    // as 255.
                    if (dr > 0xFF) dr = 0xFF;

                    int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    if (dg > 0xFF) dg = 0xFF;

                    int db = (((mv) & 0xFF) * ((sv) & 0xFF) + ((dv) & 0xFF) * fbB + 0x7F) / 0xFF;
                    if (db > 0xFF) db = 0xFF;

                    // Only three channels are packed, so the stored top byte is 0.
                    int viewColor = (dr << 16) | (dg << 8) | (db);

                    dstRawStorage[dstix] = viewColor;

                }
            }
        }


    }
}
