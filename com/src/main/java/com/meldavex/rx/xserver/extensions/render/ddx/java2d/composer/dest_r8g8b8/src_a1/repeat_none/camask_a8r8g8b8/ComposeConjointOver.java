package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Performs Render.CompositePicture - RenderPictOpConjointOver
 */
public class ComposeConjointOver implements IComposer {

    /**
     * The image must be backed by a DataBufferInt; compose casts its buffer to one.
     */
    private final BufferedImage maskImage;

    /**
     Stores CA mask data in the image's raster.

     Stored pixel data:
     Alpha: the coverage; equivalent to (coverage[R], coverage[G], coverage[B])
     Red: component-alpha coverage channel
     Green: component-alpha coverage channel
     Blue: component-alpha coverage channel
     */
    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY
    ) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        // Destination pixels are one int each, addressed as y * stride + x, with red in bits
        // 16-23.
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //TODO: we should probably use the dest region set on the graphics clip, if it exists.
        Region dstClipOnSurface2 = dstClipOnSurface;
        // A null clip means the whole drawable extents are composed.
        if (dstClipOnSurface2 == null) {
            dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clip the source and update the dest to match
        if(srcX < 0) {
            // dst shifts by the amount src is raised to 0, keeping them aligned: srcX -1 with dstX
            // 0 becomes srcX 0 with dstX 1.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface2) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Take source translations and/or region into account?
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            // A box outside the translated source clamps to an empty range, and the loops skip it.
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with dstX and dstY, so the mask must cover each
                // clamped box.
                int maskix = (y - dstY) * maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) { // 255 == 100%, 0 = 0

                    int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int mv = sv * maskRawStorage[maskix];

                    // With fbDiv at 255 each factor equals its mask channel, e.g. 64*255/255 = 64.
                    final int fbDiv = 255;
                    int fbR = ((mv >>> 16) & 0xff) * fbDiv / 255;
                    int fbG = ((mv >>> 8) & 0xff) * fbDiv / 255;
                    int fbB = (mv & 0xff) * fbDiv / 255;

                    // The factor is 255 minus the mask channel: 64 gives 191, 0 keeps the colour
                    // and 255 removes it.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Rounded scaling: colour 255 with factor 191 gives (48705+127)/255 = 191.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127 /* round */) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127 /* round */) / 255;
                    int db = ((dv & 0xff) * fbB + 127 /* round */) / 255;

                    // Only the colour bytes are kept; the top byte is written as zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }

            }

        }
    }

}
