package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 *
 *  This composer supports the following cases
 *  The destination (the drawable) is depth 24
 *
 *
 *  PictOpConjointIn - only with src (non-mask) argb
 *  ca = s.red.dest.alpha ; cb = s.green.dest.alpha    ; cc = s.blue.dest.alpha ; cd = s.alpha.dest.alpha
 *
 */
public class ComposeConjointIn implements IComposer
{
    /**
     * Component-alpha mask. Its pixel (0,0) lines up with destination (dstX, dstY) after any
     * negative source offset has been folded into dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Overwrites each destination pixel that lies inside both the clip and the source rectangle
     * with the scaled source. Destination pixels are never read, and the top byte of every written
     * pixel becomes 0.
     */
    @Override
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            int srcX, int srcY,
            int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Destination and source storage must be int[]; any other backing type throws
        // ClassCastException.
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // This is only legal cause alphamask is only supported with integer format
        final DataBufferInt maskBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        // BufferedImage.getData() returns a copied raster, so this array is a fresh snapshot on
        // every call. Mask rows are taken to be exactly the image width apart.
        final int[] maskRawStorage = maskBuffer.getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            // With no clip, the whole drawable extent is used as the clip.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // origin of the rendering area in the src/mask surfaces coordinate system
        if(srcX < 0){ dstX -= srcX; srcX = 0;} // make srcX = 0, we are entering the area to the right
        // Example: srcX = -5 and dstX = 10 become srcX = 0 and dstX = 15, so the same source and
        // destination pixels stay paired.
        if(srcY < 0){ dstY -= srcY; srcY = 0;} // make srcY = 0, we are entering the area from above, translate dest

        // the extents which the render operation applies to, in the src/mask surfaces coordinate system
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive right and bottom limits of the source, shifted by its surface translation.
        final int sExtentX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int sExtentY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // The shift of the origin from src/mask to the dst coordinate system
        int srcToDestX =  dstX - srcX;
        int srcToDestY =  dstY - srcY;

        for(Box dBox : dstClipOnSurface)
        {
            int dBoxX1 = dBox.getX1();
            int dBoxY1 = dBox.getY1();

            int dBoxX2 = dBox.getX2();
            int dBoxY2 = dBox.getY2();

            // Indexes of the current pixel in the source, destination and mask buffers
            int srcIndex;
            int dstIndex;
            int maskIndex;

            // THIS ONLY APPLIES WHEN SRC IS SMALLER or SHIFTED BY DIRTY BOX
            if(dBoxX1 < srcToDestX + srcX) { dBoxX1 = srcToDestX + srcX;}
            // srcToDestX + srcX equals dstX, so a box starts no earlier than the destination
            // origin and ends where the source runs out. If a clamp leaves X1 >= X2, the loops
            // draw nothing for that box.
            if(dBoxY1 < srcToDestY + srcY) { dBoxY1 = srcToDestY + srcY;}
            if(dBoxX2 > sExtentX2 + srcToDestX) { dBoxX2 = sExtentX2 + srcToDestX;}
            if(dBoxY2 > sExtentY2 + srcToDestY) { dBoxY2 = sExtentY2 + srcToDestY;}

            for(int y = dBoxY1; y < dBoxY2; y++)
            {
                // The source pixel is the destination pixel minus the shift, while the mask is
                // offset from (dstX, dstY). All three indexes then advance together along the row.
                srcIndex = (((y - srcToDestY) * srcStride) + (dBoxX1 - srcToDestX));
                dstIndex = (y * dstStride) + dBoxX1;
                maskIndex = ((y - dstY) * maskStride) + (dBoxX1 - dstX);

                for(int x = dBoxX1 ; x < dBoxX2; x++)
                {

                    int src = srcRawStorage[srcIndex];
                    int mask = maskRawStorage[maskIndex];

/**
 *  faR = mask.alpha/mask.red
 *  faG = mask.alpha/mask.green
 *  faB = mask.alpha/mask.blue
 *  fA = 0 ;
 *
 *  upper = 1.0 = 0xff
 */
                    int faDivR = (0x00ff & (mask >>> 16));
                    // The mask is a8r8g8b8, with red in bits 16-23 and blue in the low byte.
                    // Source and destination keep red in the low byte.
                    int faDivG = (0x00ff & (mask >>> 8));
                    int faDivB = (0x00ff & (mask));

                    // We fake division by zero with integer max
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xff * 0xff)/faDivR;
                    // A zero channel would divide by zero, so MAX_VALUE stands in for an unbounded
                    // factor that the cap then limits. Example: channel 128 gives 65025 / 128 =
                    // 508.
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xff * 0xff)/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xff * 0xff)/faDivB;

                    // Cap to 1.0 approximation
                    if(faR > 0xff) faR = 0xff;
                    // For any channel from 1 to 255, 65025 / c is at least 255, so the factor ends
                    // at 255. Channel 255 gives exactly 255.
                    if(faG > 0xff) faG = 0xff;
                    if(faB > 0xff) faB = 0xff;
                    // The source term is then weighted by the mask channel.
                    faR = (faR * faDivR) / 0xff;
                    faG = (faG * faDivG) / 0xff;
                    faB = (faB * faDivB) / 0xff;

/**
 *
 *  R = s.red   * faR
 *  G = s.green * faG
 *  B = s.blue  * faB
 *
 */
                    int r = (((src & 0xff) * faR) + (0xff - 1)/2) / 0xff;
                    // Adding 127 before dividing by 255 rounds to nearest. Source 200 with factor
                    // 128 gives (25600 + 127) / 255 = 100.
                    int g = (((src >>> 8 & 0xff) * faG) + (0xff - 1)/2) / 0xff;
                    int b = (((src >>> 16 & 0xff) * faB) + (0xff - 1)/2) / 0xff;

                    // Packs b8g8r8 with red in the low byte.
                    dstRawStorage[dstIndex] = b << 16 | g << 8 | r;

                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
