/*
 * Blends a source picture into a destination surface under a per-channel mask, writing packed RGB
 * ints into the destination's raw int storage. Negative source offsets move the destination start,
 * and each box of the destination clip, or of the full drawable when the clip is null, is clamped
 * to the source rectangle mapped into destination space. For each pixel, source and destination
 * factors are derived from the matching mask channel. The channels are then combined as src*fa +
 * dst*fb, scaled back by 255 with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * {@link IComposer} implementation that implements Conjoint XOR operator
 */
public class ComposeConjointXor implements IComposer
{

    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        //Start all the raw storage indexes from image (0,0) -> top left.

        //Mask image estimation
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask must be an int-packed image whose rows are exactly its width long; its pixel
        // (0,0) sits at the adjusted destination offset.
        int maskStride = maskImage.getWidth();



        if (dstClipOnSurface == null) //Not clipped on surface. Use full surface
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Moves a negative source offset onto the destination, e.g. srcY=-2, dstY=5 becomes
        // srcY=0, dstY=7.
        if (srcX < 0) {//Offset is on srcPicture
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0){//Offset is on srcPicture
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture); //Take this into account for bounds only.
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Shrinks the clip box to where source pixels exist; a box that ends up with x1 >= x2
            // or y1 >= y2 writes nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;


            //TODO: The areas OUT of the src drawable should be considered completely transparent
            // Which means (per spec) that the OUT of the src is allways 0
            for (int y = dy1 ; y < dy2 ; y ++) {

                int srcix = ((y - toDestY) * srcStride ) + (dx1 - toDestX) ;
                int dstix = y * dstStride + dx1;
                // Source and destination indexes use each buffer's own stride, and the mask index
                // uses the mask width, measured from dstX and dstY.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1 ; x < dx2 ; x ++) {

                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //really a[].out  (which is: channel_value * (1 - alpha_of_the_other) (Same operation per channel).
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>>  8) & 0xFF;
                    int faDivB = (mv       ) & 0xFF;

                    // Every mask value ends as a source factor of 0: 1 to 254 give quotients above
                    // 255, 255 gives 255 and then 255-255, and 0 takes the MAX_VALUE path.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025 / faDivR; // (255 * 255) / faDiv
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025 / faDivG; // (255 * 255) / faDiv
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025 / faDivB; // (255 * 255) / faDiv

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;


                    int fbDiv = 255;
                    //really b[].out  (which is: channel_value * (1 - alpha_of_the_other) (Same operation per channel).  XOR = ... f(255 - Aa, 255 - Ab)
                    int fbR = ((255 * ((mv>>> 16) & 0xFF)) / fbDiv);
                    // Dividing 255*m by 255 gives back m, so the check below never reaches 0 and
                    // the destination factor is 255-m.
                    int fbG = ((255 * ((mv>>>  8) & 0xFF)) / fbDiv);
                    int fbB = ((255 * ((mv      ) & 0xFF)) / fbDiv);

                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    //Operate per channel
                    int dr = (((((sv >>> 16) & 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255));  if (dr > 255) dr = 255;
                    // With fa=0 each channel is (d*(255-m)+127)/255, e.g. d=200, m=128 gives
                    // (25400+127)/255=100; m=255 gives 0 and m=0 leaves d unchanged.
                    int dg = (((((sv >>>  8) & 0xFF) * faG + ((dv >>>  8) & 0xFF) * fbG + 127) / 255));  if (dg > 255) dg = 255;
                    int db = (((((sv       ) & 0xFF) * faB + ((dv       ) & 0xFF) * fbB + 127) / 255));  if (db > 255) db = 255;

                    // Only red, green and blue are written; the top byte of the stored int is 0.
                    dstRawStorage[dstix] =  (dr << 16) |  (dg << 8) | (db);

                    //Next pixel on horizontal
                    srcix ++;
                    // All three indexes move one pixel right together, and each row recomputes
                    // them from its own y.
                    dstix ++;
                    maskix ++;
                }
            }
        }


    }
}
