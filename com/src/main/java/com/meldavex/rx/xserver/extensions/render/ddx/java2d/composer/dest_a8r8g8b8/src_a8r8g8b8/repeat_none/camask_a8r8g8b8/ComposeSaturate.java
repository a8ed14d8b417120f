/*
 * Performs a saturating add of an A8R8G8B8 source into an A8R8G8B8 destination under an A8R8G8B8
 * component mask. For each channel, the source factor is the room left in destination alpha
 * divided by that mask channel, capped at 255. The destination is kept at full weight, so output
 * is the destination plus the scaled source, clamped to 255. compose trims each clip box to the
 * source extent moved into destination space. It walks source, destination and mask indices in
 * step, overwriting destination pixels in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeSaturate implements IComposer {

    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage =  (int []) surfaceBuffer.getRawStorage() ;
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        int[] srcRawStorage =  (int []) srcBuffer.getRawStorage() ;
        // Source rows are stepped by the source buffer's own stride; the cast requires int-array
        // storage.
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt; its width serves as its row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip the whole destination drawable is composed
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Raising a negative source origin to 0 moves the destination origin by the same distance,
        // so the pixel pairing holds.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

        // Source-to-destination offset: boxes are trimmed to [srcX, srcX2) plus this offset, and
        // the source index subtracts it again.
        int toDestX = dstX - srcX;
        int toDestY = dstY  - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source bounds translated into destination space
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


            for (int y = dy1; y < dy2; ++y) {
                // Source index is the destination position mapped back into the source
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1 ;
                // Mask offsets are taken from dstX/dstY, so the mask has to cover the trimmed
                // area.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX) ;

                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // parameterized divisors from the component-alpha mask
                    int fbAdivA = mv >>> 24 ;
                    int fbRdivR = ((mv >>> 16) & 0xFF) ;
                    int fbGdivG = ((mv >>>  8) & 0xFF) ;
                    int fbBdivB = ((mv) & 0xFF) ;

                    // fa = min(1, (1 - ad) / mask), taken as 1 when the mask channel is 0
                    int faA = fbAdivA == 0 ? Integer.MAX_VALUE : ((255 * (255-(dv>>>24))) / fbAdivA);
                    int faR = fbRdivR == 0 ? Integer.MAX_VALUE : ((255 * (255-(dv>>>24))) / fbRdivR);
                    int faG = fbGdivG == 0 ? Integer.MAX_VALUE : ((255 * (255-(dv>>>24))) / fbGdivG);
                    int faB = fbBdivB == 0 ? Integer.MAX_VALUE : ((255 * (255-(dv>>>24))) / fbBdivB);

                    // The cap must come before the multiply, because a factor left at
                    // Integer.MAX_VALUE would overflow when multiplied by a source channel.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int da, dr, dg, db;

                    // Equals the destination plus the source scaled by its factor, rounded. Source
                    // red 100 with factor 161 over destination red 50 gives (16100+12750+127)/255
                    // = 113.
                    da = (( (sv>>>24) * faA       +
                            ((dv>>>24)) * 255          + 127) / 255);
                    if (da > 255) da = 255;

                    dr = (( ((sv>>>16)&0xFF) * faR       +
                            ((dv>>>16)&0xFF) * 255          + 127) / 255);
                    if (dr > 255) dr = 255;

                    dg = (( ((sv>>> 8)&0xFF) * faG       +
                            ((dv>>> 8)&0xFF) * 255          + 127) / 255);
                    if (dg > 255) dg = 255;

                    db = (( ((sv)&0xFF) * faB       +
                            ((dv)&0xFF)* 255          + 127) / 255);
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (da<<24) |
                            (dr<<16) |
                            (dg<<8) |
                            db;

                    dstix += 1;
                    srcix += 1;
                    maskix += 1;
                }
            }

        }
    }
}
