/*
 * Composites an r8g8b8 source onto a b8g8r8 destination surface through a per-channel mask, in
 * place in the destination's int array. Clip, origin and bounds handling match the other composers
 * here: a null clip means the destination's extents, negative source origins shift the destination
 * origin, and each clip box is cut to the source's translated size. Per channel the source is
 * weighted by mask times a factor fa and the destination by fb = 255 - mask, all over 255*255. As
 * computed, fa is always 255, so the result equals (mask*src + (255-mask)*dst + 127)/255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointAtop
    implements IComposer
{
    /**
     * Per-channel mask, int-backed, indexed from the destination origin with a stride of its
     * width.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        final int[] maskRawStorage =
            ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int srcix, dstix, maskix, dx1, dx2, dy1, dy2, x, y;

        // A null clip is replaced by a region covering the whole destination drawable.
        if(dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            if(dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }
            if(dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }
            if(dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }
            if(dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }

            for(y = dy1; y < dy2; y++) {
                // Each of the three indices starts at the clamped box column and moves one step
                // per pixel, so the row walks all three arrays in step.
                srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                dstix = y * dstStride + dx1;
                maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int dr,dg,db;
                    {
                    // avoid forbidden 256 alpha
                    final int maaR = (mv >>> 16) & 0xff;
                    final int maaG = (mv >>>  8) & 0xff;
                    final int maaB = (mv       ) & 0xff;

                    final int faDiv = 255*255;

                    // A zero mask byte would divide by zero, so it takes MAX_VALUE instead; the
                    // clamp below brings it to 255.
                    int faR = maaR == 0 ? Integer.MAX_VALUE : faDiv/maaR;
                    int faG = maaG == 0 ? Integer.MAX_VALUE : faDiv/maaG;
                    int faB = maaB == 0 ? Integer.MAX_VALUE : faDiv/maaB;

                    // Since a mask byte is at most 255, 65025/m is at least 255 (mask 128 gives
                    // 508), so after clamping every fa is 255.
                    if(faR > 255) faR = 255;
                    if(faG > 255) faG = 255;
                    if(faB > 255) faB = 255;

                    final int fbDiv = 255;

                    // 255*m/255 is exactly m, so fb is m here and 255 - m after the next step; the
                    // branch for values over 255 is never taken.
                    int fbR = 255*((mv >>> 16) & 0xff) / 255;
                    int fbG = 255*((mv >>>  8) & 0xff) / 255;
                    int fbB = 255*((mv       ) & 0xff) / 255;

                    // avoid overflow
                    fbR = (fbR > 255 ? 0 : (255-fbR));
                    fbG = (fbG > 255 ? 0 : (255-fbG));
                    fbB = (fbB > 255 ? 0 : (255-fbB));

                        // solve color equation and round it
                        // c = c*m*(fa) + c*(fb) + 0x7f
                        dr = (((sv >>> 16) & 0xff) * maaR * faR + ((dv       ) & 0xff) * fbR * fbDiv + 0x7f * fbDiv) / faDiv;
                        // For source 200, destination 100 and mask 128 the sum above is (6528000 +
                        // 3238500 + 32385)/65025 = 150; the clamp only guards the upper bound.
                        if(dr > 255) dr = 255;
                        dg = (((sv >>>  8) & 0xff) * maaG * faG + ((dv >>>  8) & 0xff) * fbG * fbDiv + 0x7f * fbDiv) / faDiv;
                        if(dg > 255) dg = 255;
                        db = (((sv       ) & 0xff) * maaB * faB + ((dv >>> 16) & 0xff) * fbB * fbDiv + 0x7f * fbDiv) / faDiv;
                        if(db > 255) db = 255;
                    }

                    // Repacked with blue in bits 16-23 and red in the low byte to match the
                    // destination layout.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
