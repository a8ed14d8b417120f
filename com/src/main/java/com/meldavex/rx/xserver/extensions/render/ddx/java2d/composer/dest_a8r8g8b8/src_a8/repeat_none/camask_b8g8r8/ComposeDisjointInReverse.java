/*
 * Scales each destination pixel of an int-per-pixel surface channel by channel, using the A8
 * source alpha, one mask byte per colour and the destination alpha; no source colour is added.
 * compose first gets the destination, source and mask arrays and, when no clip is given, uses the
 * destination drawable's extents. It then moves a negative source origin onto the destination
 * origin and clips every box to the source extent. Each box is walked row by row with three
 * indices that advance together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composes into an int-per-pixel destination using a per-channel (component-alpha) mask. Only the
 * destination pixels, the mask and the source alpha bytes are read.
 */
public class ComposeDisjointInReverse implements IComposer {

    /**
     * Packed-int mask whose width serves as its row stride; it is indexed by (x - dstX, y - dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the source alpha bytes are read.
        byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        int srcStride = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is trimmed to zero and the destination origin is advanced by
        // the same amount, so dstX - srcX is unchanged: srcX -3 with dstX 10 becomes srcX 0 with
        // dstX 13, and the offset is 13 either way.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive far edges of the source, including its surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is intersected with the source extent mapped into destination space; when
            // that leaves dx1 >= dx2 or dy1 >= dy2, the loops below write nothing for this box.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++){
                int dstix = y*dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                for(int x = dx1; x < dx2; x++){
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    byte sv = srcRawStorage[srcix];

                    int fbDiv = (dv >>> 24);
                    // A zero destination alpha would divide by zero, so it yields
                    // Integer.MAX_VALUE; the mapping below turns that into factor 0, which clears
                    // the whole pixel.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv & 0xFF))/fbDiv;
                    // Example: source 255 and mask byte 64 with destination alpha 255 give
                    // 255*191/255=191, so the factor becomes 255-191=64.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * (mv&0xff))/fbDiv);
                    // The mask's low byte pairs with red, the next byte with green and the third
                    // with blue; the top byte is not read.
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * ((mv>>>8)&0xff))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv & 0xFF) * ((mv>>>16)&0xff))/fbDiv;

                    // A quotient above 255 becomes factor 0, and any other quotient becomes 255
                    // minus itself, so every factor lies in 0..255. For example, source 0 over
                    // destination alpha 128 gives 65025/128=508, hence factor 0.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Adding 127 before dividing by 255 rounds c*f/255 to the nearest integer: red
                    // 200 with factor 64 gives (12800+127)/255=50, and factor 255 leaves any byte
                    // as it was.
                    int da = (((dv>>>24)*fbA + 127)/255);
                    int dr = (((dv>>>16)&0xff)*fbR + 127)/255;
                    int dg = (((dv>>>8)&0xff)*fbG + 127)/255;
                    int db = ((dv&0xff)*fbB + 127)/255;

                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
