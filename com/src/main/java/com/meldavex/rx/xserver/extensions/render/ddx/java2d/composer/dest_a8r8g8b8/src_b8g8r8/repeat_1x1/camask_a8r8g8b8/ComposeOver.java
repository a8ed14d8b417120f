/*
 * Composites a single source pixel over a 32-bit ARGB destination through a per-channel mask,
 * writing the result in place. The source is read once, from the first element of its storage, and
 * used for every destination pixel, with its alpha taken as 255. For each clip box, the loops step
 * a destination index and a mask index together. Each channel becomes source times mask plus
 * destination times the inverted mask, rounded and clamped to 255.
 */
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

public class ComposeOver implements IComposer
{
    /**
     * Per-channel mask with alpha in the top byte; it must be backed by an int data buffer for the
     * cast in compose to succeed.
     */
    private final BufferedImage maskImage;

    public ComposeOver(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        final int srcX,
                        final int srcY,
                        final int dstX,
                        final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This one source pixel, read before the loops, feeds every destination pixel, so the
        // source storage must hold at least one element.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask width is used as its stride, so mask rows must be unpadded.
        final int maskStride = maskImage.getWidth();

        // Without a clip, the whole destination drawable is composited.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(final Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                // Mask coordinates are surface coordinates minus (dstX, dstY), and every clip box
                // must fall inside the mask to keep this index in bounds.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // extract the mask channels
                    final int fbA = 255 - (mv >>> 24);
                    // Inverted mask channels weight the destination, so a mask channel of 255
                    // replaces that channel with the source and 0 keeps the destination.
                    final int fbR = 255 - ((mv >>> 16) & 0xff);
                    final int fbG = 255 - ((mv >>>  8) & 0xff);
                    final int fbB = 255 - ((mv) & 0xff);

                    // get the final alpha and RGB values; the source has no alpha, so it counts as opaque
                    int da = ( (255 - fbA) * 255                 +  (dv>>>24        ) * fbA + 0x7f ) / 255;
                    // The clamps keep every channel within 255. Source red 255 over destination
                    // red 255 with mask 0 gives (0+65025+127)/255 = 255,
                    // which is stored as 255.
                    da = da>0xFF?0xFF:da;
                    // The red result takes the low byte of the source word, while the blue result
                    // takes bits 16 to 23, so source channels are read in the opposite order to
                    // the destination's. Source red byte 255 over destination red 0 with mask red
                    // 128 gives fbR 127 and (32640 + 0 + 127) / 255 = 128.
                    int dr = ( (255 - fbR) * ((sv>>> 0) & 0xff)  + ((dv>>>16) & 0xff) * fbR + 0x7f ) / 255;
                    dr = dr>0xFF?0xFF:dr;
                    int dg = ( (255 - fbG) * ((sv>>> 8) & 0xff)  + ((dv>>> 8) & 0xff) * fbG + 0x7f ) / 255;
                    dg = dg>0xFF?0xFF:dg;
                    int db = ( (255 - fbB) * ((sv>>>16) & 0xff)  + ((dv>>> 0) & 0xff) * fbB + 0x7f ) / 255;
                    db = db>0xFF?0xFF:db;

                    // pack all four channels in one 32-bit element
                    final int res  = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    // Written back in place, so each pixel must belong to only one clip box to be
                    // blended once.
                    dstRawStorage[dstix] = res;
                }
            }
        }
    }
}
