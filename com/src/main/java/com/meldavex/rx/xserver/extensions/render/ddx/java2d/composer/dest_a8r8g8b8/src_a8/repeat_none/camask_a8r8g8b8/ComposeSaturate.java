package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Saturate compositing of an A8 source through a per-channel A8R8G8B8 mask onto an A8R8G8B8
 * destination, with no source repeat. Only the destination alpha changes; the colour bytes are
 * written back unchanged.
 */
public class ComposeSaturate implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt whose rows are packed to the image width, since
     * compose casts the buffer and uses the width as the stride.
     */
    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = dstDrawable.getBuffer();
        // Destination storage must be an int array and source storage a byte array; other buffer
        // types throw ClassCastException here.
        int[]     dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int       dstStride     = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer      = srcDrawable.getBuffer();
        byte[]    srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int       srcStride     = srcBuffer.getStorageStride();
        // getData() copies the whole mask raster on every call; the copy is only read.
        int[]     maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int       maskStride     = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // There must always be a clip if just in case we are composing a pixmap.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin moves the destination origin by the same amount, so the offset
        // dstX - srcX is unchanged (srcX -3, dstX 10 becomes 0, 13; offset 13 either way) and
        // drawing starts at source column 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // This method computes the overlapping area between source and destination in iterating
        // over the surface clip (that could contain more than one rectangle if it is a result of region op).
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Intersect the clip box with the source rectangle mapped into destination space. With
            // no overlap, the start lands at or past the end and the loops below run zero times.
            if (dx1 < srcX + toDestX) {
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
                int srcix = (y - toDestY) * srcStride  + (dx1 - toDestX);  // Source A8
                int dstix = y * dstStride              + dx1;              // Destination A8R8G8B8
                // The mask is indexed from the adjusted dstX, dstY, so mask pixel (0,0) lies under
                // the destination pixel at that origin.
                int maskix = (y - dstY) * maskStride   + (dx1 - dstX);     // Component alpha mask A8R8G8B8
                for (int x = dx1; x < dx2; x++) {
                    // Get the current pixel from source, destination and mask.
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Compute Fa from mask and destination.
                    int faDivA = ((sv & 0xff)*(mv >>> 24) + 127) / 255;
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8  & 0xff;
                    int faDivB = mv >>> 0  & 0xff;
                    // Fa = min(1, (1 - Da) / mask) in 0..255 units, with sv times the mask alpha
                    // for faA. A zero divisor maps to the largest int and is clamped to 255.
                    // Example: Da 128, sv 255 and mask alpha 255 give 255*127/255 = 127.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255*(255-(dv >>> 24))/faDivA);
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*(255-(dv >>> 24))/faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*(255-(dv >>> 24))/faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*(255-(dv >>> 24))/faDivB);
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    // Compute new destination channels.
                    // Alpha, Red, Green, Blue channel and full pixel; the source alpha is scaled by
                    // the mask alpha.
                    int da = ( ((((sv & 0xff)*(mv >>> 24) + 127) / 255)*faA   + 255*(dv >>> 24) + 127) / 255 );
                    if (da > 255) da = 255;
                    int dr = dv >>> 16 & 0xff;
                    int dg = dv >>> 8  & 0xff;
                    int db = dv        & 0xff;
                    // Set the result.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                    // Shift pointers
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
