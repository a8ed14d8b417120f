package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Scales each colour channel of a 32-bit ARGB surface by the source bit times the matching mask
 * component, and alpha by the source bit. The mask holds red in bits 0-7, green in 8-15 and blue in
 * 16-23. srcPicture also limits the area drawn.
 */
public class ComposeInReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeInReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This turns a stride in ints into a stride in bits, so srcix counts pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // The mask must be backed by a DataBufferInt, and getData copies the image on every call.
        final int maskRawStorage[] =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Create a default clip region if one wasn't passed in
        Region clipRegion = dstClipOnSurface;
        if (clipRegion == null)
        {
            clipRegion = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Move srcX,srcY off the left/top edges
        if (srcX < 0)
        {
            // Moving dstX by the same amount keeps the pairing: srcX -3 with dstX 5 becomes 0 and
            // 8.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        // Cache translated source width/height
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Render one clip box at a time
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        // Boxes that miss the source leave dx1 >= dx2 or dy1 >= dy2 and draw nothing.
        for (Box box : clipRegion)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip against top/left edges of source
            if (dx1 < (srcX + toDestX)) {dx1 = srcX + toDestX;}
            if (dy1 < (srcY + toDestY)) {dy1 = srcY + toDestY;}

            // Clip against bottom/right edges of source
            if (dx2 > (srcX2 + toDestX)) {dx2 = srcX2 + toDestX;}
            if (dy2 > (srcY2 + toDestY)) {dy2 = srcY2 + toDestY;}

            // Render one line at a time
            for (int y=dy1; y<dy2; y++)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask coordinates are measured from dstX, dstY, so the mask must cover every
                // clipped pixel from there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x=dx1; x<dx2; x++)
                {
                    int sv = (srcRawStorage[srcix>>5]>>>(31-(srcix&0x1F)))&0x1;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;

                    // Perform an "InReverse" composition
                    // Cxy = Dxy * Fb
                    // Ca = Da * Fb
                    // Cc = Dc * Fb
                    // Fb = sv * Ma
                    fbA = sv*255;
                    fbR = sv*(mv&0xFF);
                    fbG = sv*((mv>>>8)&0xFF);
                    fbB = sv*((mv>>>16)&0xFF);
                    // With the bit set fbA is 255 and this returns Ad exactly; a clear bit gives 0.
                    // Colours round to nearest: red 200
                    // under mask 128 gives (25600+127)/255 = 100.
                    int da = (((dv >>> 24) * fbA) + 127) / 255;
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;

                    // Store the destination pixel back to the surface
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    // Move to the next destination pixel
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
