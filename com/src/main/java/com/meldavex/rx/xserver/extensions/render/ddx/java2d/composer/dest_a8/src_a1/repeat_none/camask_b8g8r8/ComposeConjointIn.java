/*
 * Composes a 1-bit source into an 8-bit destination alpha in place. The destination keeps its
 * alpha where the source bit is set and drops to 0 where it is clear. Clip boxes default to the
 * destination's extent. They are clamped to the area paired with the source after negative source
 * offsets move into the destination offset. Source bits, destination bytes and mask words are then
 * walked row by row, each with its own index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeConjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable iDrawableDst = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable iDrawableSrc = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfBufferDst = iDrawableDst.getBuffer();
        // One byte per destination pixel, so the stride is in pixels.
        byte[] dstARGB = (byte[]) surfBufferDst.getRawStorage();
        final int dstSIDuint = surfBufferDst.getStorageStride();

        ISurfaceBuffer surfBufferSrc = iDrawableSrc.getBuffer();
        int[] srcARGB = (int[]) surfBufferSrc.getRawStorage();
        // The word stride times 32 is bits per source row, which makes sourceIdx a bit position
        // rather than a word position.
        final int srcSIDuint = surfBufferSrc.getStorageStride() << 5;

        int[] maskARGB = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskSID = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        // Shifting both origins together leaves deltaX and deltaY as they were; only the lower
        // clamp bound moves.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Intersect with real available data.

        Point srcTrans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Upper bounds are the source size plus its surface translation, moved into destination
        // space by the deltas below.
        int srcUpX = srcPicture.getDrawable().getWidth() + srcTrans.x;
        int srcUpY = srcPicture.getDrawable().getHeight() + srcTrans.y;

        /**
         * The min/max area will be the intersection of origin region and destination clip region
         */
        final int deltaX = dstX - srcX;
        final int deltaY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int x1 = box.getX1(), y1 = box.getY1(), x2 = box.getX2(), y2 = box.getY2();

            // Each box is limited to the destination columns and rows from dstX, dstY up to the
            // source's upper bounds; an emptied box skips its loops.
            if (x1 < srcX + deltaX) {
                x1 = srcX + deltaX;
            }
            if (y1 < srcY + deltaY) {
                y1 = srcY + deltaY;
            }
            if (x2 > srcUpX + deltaX) {
                x2 = srcUpX + deltaX;
            }
            if (y2 > srcUpY + deltaY) {
                y2 = srcUpY + deltaY;
            }

            for (int iy = y1; iy < y2; iy++) {
                // Row starts: source bit, destination byte and mask word for column x1.
                int sourceIdx = ((iy - deltaY) * srcSIDuint) + (x1 - deltaX);
                int destIdx = (iy * dstSIDuint) + x1;
                int maskIdx = ((iy - dstY) * maskSID) + (x1 - dstX);
                for (int ix = x1; ix < x2; ix++) {

                    // Bit index 37 selects word 1 and shifts it right by 31 - 5 = 26, so bits are
                    // read most significant first.
                    int sv = srcARGB[ sourceIdx >> 5] >>> (31-(sourceIdx & 31)) & 1;
                    // Sign-extended from the byte array; the math below masks it with 0xFF.
                    int dv  = dstARGB[ destIdx ];
                    int ma = maskARGB[ maskIdx ];

                    int faDivA = 255;

                    // 255 * a / 255 is exact, so faA equals the destination alpha and the clamp
                    // leaves it unchanged.
                    int faA = (255 * ( 0xFF & dv )) / faDivA; 
                    faA =  (faA > 255 ? 255 : faA);


                    // A set bit with alpha 100 gives (25500 + 127) / 255 = 100, so rounding keeps
                    // the alpha; a clear bit gives 127 / 255 = 0.
                    int da  = (( sv * 255 * faA) + 0x7F) / 255;
                    dstARGB[ destIdx] =  (byte) (da > 255 ? 255 : da );

                    sourceIdx++;
                    maskIdx++;
                    destIdx++;
                }
            }
        }

    }

}
