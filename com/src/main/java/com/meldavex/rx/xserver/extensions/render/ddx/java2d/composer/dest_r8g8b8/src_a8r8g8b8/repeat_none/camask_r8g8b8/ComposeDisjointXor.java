/*
 * Blends a source picture that stores alpha, red, green and blue into a destination surface that
 * stores only red, green and blue, weighting each color channel by its own byte of a mask. compose
 * fetches the raw int arrays of the destination, the source and the mask, and moves negative
 * source offsets onto the destination origin. It then walks each box of the destination clip,
 * first cutting the box to the source extent. For each pixel it derives a source factor and a
 * destination factor per channel, adds the two weighted terms, rounds, clamps and writes the
 * packed result back in place. Mask pixel (0,0) lines up with destination point (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointXor implements IComposer {
    /**
     * Its red, green and blue bytes weight the three channels separately, and its row stride is
     * taken to be its width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination pixels are read and rewritten in this array in place, one int per pixel,
        // with red in bits 16 to 23, green in bits 8 to 15 and blue in bits 0 to 7.
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extent becomes a single region, so the loop below
        // still has a box to walk.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is folded into the destination origin. With srcX -3 and dstX
        // 10, dstX becomes 13 and srcX becomes 0, so destination columns 10 to 12 are skipped
        // because they would read before the first source column.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // These are the right and bottom source edges in surface coordinates, and each box is cut
        // to them below.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;


        // Translation from source to destination for loop increments
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is cut to the source rectangle shifted into destination space. A box lying
            // wholly outside it ends with dx1 >= dx2 or dy1 >= dy2, and its loops then run zero
            // times.
            if (dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }
            if (dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }
            if (dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }
            if (dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }


            for (int y = dy1; y < dy2; y++) {
                // Start indexes are computed once per row and then stepped by one per pixel. With
                // srcX 5 and dstX 20, toDestX is 15, so destination column 20 reads source column
                // 5 and mask column 0.
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Each mask byte, from 0 to 255, is the weight for its own channel.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // Saturation
                    int faR, faG, faB;

                    faR = faDivR == 0 ? Integer.MAX_VALUE : ((0 / faDivR));
                    faG = faDivG == 0 ? Integer.MAX_VALUE : ((0 / faDivG));
                    faB = faDivB == 0 ? Integer.MAX_VALUE : ((0 / faDivB));


                    faR = faR <= 255 ? faR : 255;
                    faG = faG <= 255 ? faG : 255;
                    faB = faB <= 255 ? faB : 255;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    int fbR, fbG, fbB;


                    // Factor B
                    // 1
                    fbR = 255;
                    fbG = 255;
                    fbB = 255;

                    // minus As
                    fbR = fbR - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255;
                    fbG = fbG - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255;
                    fbB = fbB - (sv >>> 24) * (mv & 0xff) / 255;

                    fbR = fbR <= 255 ? fbR : 255;
                    fbG = fbG <= 255 ? fbG : 255;
                    fbB = fbB <= 255 ? fbB : 255;

                    // Compose

                    // Red
                    int dr = ((sv >>> 16) & 0xff)*faR + ((dv >>> 16) & 0xff) * fbR;
                    dr = ((dr + 127) / 255);
                    dr = dr <= 255 ?  dr : 255;

                    // Green
                    int dg = ((sv >>> 8) & 0xff)*faG + ((dv >>> 8) & 0xff) * fbG;
                    dg = ((dg+127) / 255);
                    dg = dg <= 255 ?  dg : 255;

                    // Blue
                    int db = (sv & 0xff)*faB + (dv & 0xff) * fbB;
                    db = ((db+127) / 255);
                    db = db <= 255 ?  db : 255;

                    // Only red, green and blue are packed, so the top byte of the written pixel is
                    // zero.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);

                    // All three indexes advance together because the source, destination and mask
                    // columns move in step.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
