/*
 * Cuts each box of the destination clip, or of the whole destination drawable when the clip is
 * null, to the source rectangle placed at the destination offset, then processes it row by row.
 * For each pixel the source alpha byte scales each mask channel, 255 minus each result becomes a
 * factor, and that factor scales the matching destination channel with rounding. A negative source
 * offset shifts the destination origin, which is also where mask addressing starts.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Scales each destination channel by 255 minus the source alpha times the matching mask channel.
 * The source gives the source alpha and limits the area, and the top byte is written as 0.
 */
public class ComposeConjointOver implements IComposer
{
    /**
     * Mask with one packed int per pixel, indexed relative to the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData hands back a copy of the raster; the cast requires int storage.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // make sure we do not read outside the bounds of the the src image
        // e.g. do not read (-x,-y)
        if (srcX < 0) {
            // srcX = -1 with dstX = 0 becomes srcX = 0, dstX = 1, so negative source columns are
            // never indexed.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive edges: source width or height plus the source picture's surface translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offset from source to destination coordinates, used both for clamping and to index the
        // source.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // SourceInvariant, so basicaly the src-pixel depends on the alpha-mask
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            //make sure we stay within the src rectangle
            if (dx1 < srcX + toDestX) {
                // Keeps the box inside the source rectangle shifted by toDestX and toDestY; boxes
                // that end empty are skipped by the loop bounds.
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Counted from dstX, so mask pixel 0 lines up with the destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // sa = 0 zeroes every mask channel, which later gives factor 255.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int fbDiv = 255;
                    int fbR = fbDiv * (mv & 0xFF) / 255;
                    int fbG = fbDiv * ((mv >>> 8 ) & 0xFF) / 255;
                    // The blue factor comes from the high mask byte and red from the low one;
                    // multiplying by 255 and then dividing by 255 returns the byte unchanged.
                    int fbB = fbDiv * ((mv >>> 16) & 0xFF) / 255;
                    // inverse the division
                    fbR = fbR > 255 ? 0 : (255 - fbR);
                    fbG = fbG > 255 ? 0 : (255 - fbG);
                    fbB = fbB > 255 ? 0 : (255 - fbB);

                    // With factor 255 the channel is kept: d = 90 gives (22950 + 127) / 255 = 90.
                    int dr = (((((dv>>>16) & 0xFF)) * fbR + 0x7F) / 255);
                    int dg = (((((dv>>> 8) & 0xFF)) * fbG + 0x7F) / 255);
                    int db = (((((dv>> 0) & 0xFF)) * fbB + 0x7F) / 255);
                    dstRawStorage[dstix] = (dr<<16 | dg<<8 | db);
                }
            }
        }
    }
}
