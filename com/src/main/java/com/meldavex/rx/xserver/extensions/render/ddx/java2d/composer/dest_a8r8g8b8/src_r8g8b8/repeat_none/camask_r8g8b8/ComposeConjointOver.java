/*
 * Blends a source picture into an ARGB destination surface through a mask whose red, green and
 * blue bytes weight each color channel separately, writing results straight into the destination's
 * raw int array. compose clips each box of the destination clip region to where the source lands,
 * then walks every row with three indices moving in step through the source, destination and mask
 * arrays. The source color always counts at full weight, and each destination channel is kept by a
 * factor built from its mask byte and the destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOver implements IComposer
{

    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        int srcStride = srcBuffer.getStorageStride();

        // getData returns a copy of the whole image as one raster; the mask stride is taken as the
        // image width, so mask rows are read as packed end to end.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination shifted by the same
        // amount, e.g. srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so each source pixel still
        // meets the same destination pixel.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Maps source x to destination x; each box is narrowed to the mapped source span, e.g.
        // srcX 5, dstX 20, width 100, no translation gives toDestX 15 and x kept in [20, 115). A
        // box left empty runs no loops.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            for (int y = dy1; y < dy2; y++)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // The mask is indexed from the destination origin, so mask pixel (0,0) lines up
                // with destination pixel (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;
                    int da;
                    int sr;
                    int sg;
                    int sb;
                    int dr;
                    int dg;
                    int db;
                    // A zero destination alpha gives MAX_VALUE, which the inversion below turns
                    // into a factor of 0. For alpha, 65025 / a is at least 255 for every a from 1
                    // to 255, so fbA always ends at 0.
                    int fbDiv = dv >>> 24;
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE: (65025 / fbDiv);
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE: (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE: (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE: (255 * ((mv) & 0xFF)) / fbDiv;

                    fbA = (fbA > 255) ? 0: 255 - fbA;
                    fbR = (fbR > 255) ? 0: 255 - fbR;
                    fbG = (fbG > 255) ? 0: 255 - fbG;
                    fbB = (fbB > 255) ? 0: 255 - fbB;
                    // The source alpha byte is never read and counts as full (65025 = 255 * 255);
                    // with fbA 0 this gives 65152 / 255 = 255 for every pixel.
                    da = (65025 + (((dv >>> 24) * fbA) ) + 127) / 255;
                    if (da > 255) da = 255;

                    sr = 255;
                    // Adding 127 before dividing rounds to nearest; e.g. mask red 128 over alpha
                    // 255 gives fbR 127, and source 255 with destination 255 sums to 382, clamped
                    // to 255.
                    dr = ((sr * ((sv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    if (dr > 255) dr = 255;

                    sg = 255;
                    dg = ((sg * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;

                    sb = 255;
                    db = ((sb * (sv & 0xFF)) + (((dv & 0xFF)) * fbB) + 127) / 255;
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
