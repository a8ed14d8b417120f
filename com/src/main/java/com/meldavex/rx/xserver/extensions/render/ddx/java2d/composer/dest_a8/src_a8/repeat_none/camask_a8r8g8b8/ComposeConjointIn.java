package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Blends in place with dst = ma*min(1, da/ma), where ma is sv times the top byte of each mask int.
 * The old destination value only sets the factor.
 */
public class ComposeConjointIn implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // get dst and src access
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        //get mask access
        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask must be int-packed for the DataBufferInt cast. getData() reads a copy of the
        // raster, and each mask row is taken to be exactly getWidth() ints long.
        final int maskStride = maskImage.getWidth();

        //get visible region
        if (dstClipOnSurface == null)
        {
            // A null clip composites the whole drawable extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //source iterate origin
        if (srcX < 0)
        {
            // Moving dst by the same amount keeps toDestX unchanged: srcX=-3, dstX=10 becomes
            // srcX=0, dstX=13.
            dstX -= srcX;
            srcX = 0;

        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        // calculate src extents
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        //calculate relative source to destination Delta
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        {
            for (Box box : dstClipOnSurface)
            {

                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();


                // Trims the box to the source span mapped into destination space. Empty results
                // skip the loops.
                if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
                if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
                if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
                if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

                for (int y = dy1; y < dy2; y++)
                {
                    int srcix = ((y - (toDestY)) * srcStride) + (dx1 - toDestX);
                    int dstix = (y * dstStride) + (dx1);
                    int maskix = ((y - (dstY)) * maskStride) + (dx1 - (dstX));
                    //cycle through each pixel
                    for (int x = dx1; x < dx2; x++)
                    {
                        byte sv = srcRawStorage[srcix];
                        byte dv = dstRawStorage[dstix];
                        int mv = (maskRawStorage[maskix]);

                        //source factor: da/ma, clamped to 1
                        int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                        // When ma == 0 the sentinel clamps to 255, and the product is still 0. The
                        // division truncates: dv=64, ma=128 gives 127.
                        int faA = (faDivA == 0) ? 0x7fffffff : (255 * (dv & 0xff)) / faDivA;
                        faA = (faA > 255) ? 255 : faA;

                        // Adding 127 rounds: ma=128, faA=127 gives 16383/255 = 64. The result
                        // peaks at (65025+127)/255 = 255, so no clamp is needed before the cast.
                        int da = ((faDivA * faA) + 127) / 255;

                        dstRawStorage[dstix] = (byte) da;

                        //increment counters
                        srcix++;
                        dstix++;
                        maskix++;
                    }
                }
            }
        }


    }


}
