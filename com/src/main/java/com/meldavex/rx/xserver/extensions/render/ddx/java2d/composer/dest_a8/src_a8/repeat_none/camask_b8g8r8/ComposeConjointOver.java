package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_b8g8r8;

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
 * Conjoint Over is defined as
 *          <pre>
 *          Fa = 1
 *          Fb = max(1 - Aa/Ab, 0)
 *          Result = min(Ca * Fa + Cb * Fb, 1)
 *          </pre>
 */

public class ComposeConjointOver implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask must be int-backed, because it is cast to DataBufferInt on every compose call.
     */
    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Mask: int[]<br/>
     * Source: byte[]<br/>
     * Destination: byte[]
     * @param srcPicture See above
     * @param dstPicture See above
     * @param dstClipOnSurface Clip region on destination surface
     * @param srcX See above
     * @param srcY See above
     * @param dstX See above
     * @param dstY See above
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer(); //Where we want to draw something on it
        final byte[] dstRaw = (byte[])dstBuffer.getRawStorage(); //Get raw storage
        final int dstOffset = dstBuffer.getStorageStride(); //Row stride of the buffer
        ISurfaceBuffer srcBuffer = srcDrawable.getBuffer(); //Get the composing source
        final byte[] srcRaw = (byte[]) srcBuffer.getRawStorage();
        final int srcOffset = srcBuffer.getStorageStride();
        //The mask image has its own stride
        final int[] mskRaw = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int mskOffset = maskImage.getWidth();
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // A negative source origin is clamped to 0 and the destination shifts with it: srcY -2
        // with dstY 5 becomes 0 and 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int maxSrcX = srcPicture.getDrawable().getWidth() + surfaceTranslation.x; //The absolute coordinate to X-axis
        final int maxSrcY = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;
        // Destination coordinate matching source coordinate 0; source coordinates plus this give
        // surface coordinates.
        final int minDstX = dstX - srcX;
        final int minDstY = dstY - srcY;
        for (final Box nativeClip : dstClipOnSurface) {
            int minX = nativeClip.getX1();
            int minY = nativeClip.getY1();
            int maxX = nativeClip.getX2();
            int maxY = nativeClip.getY2();
            // Clip the box to the area the source covers; an empty result writes nothing.
            if (minX < srcX + minDstX) minX = srcX + minDstX;
            if (minY < srcY + minDstY) minY = srcY + minDstY;
            if (maxX > maxSrcX + minDstX) maxX = maxSrcX + minDstX;
            if (maxY > maxSrcY + minDstY) maxY = maxSrcY + minDstY;
            for (int y = minY; y < maxY; y++) {
                // The source is indexed from minDstX/minDstY, the destination from the surface
                // origin, and the mask from the shifted dstX/dstY.
                int srcCursor = (y - minDstY) * srcOffset + (minX - minDstX);
                int dstCursor = y * dstOffset + minX;
                int mskCursor = (y - dstY) * mskOffset + (minX - dstX);
                
                for (int x = minX; x < maxX; x++) {
                    byte src = srcRaw[srcCursor];
                    byte dst = dstRaw[dstCursor];
                    int msk = mskRaw[mskCursor];
                    
                    int dstA = dst & 0xff;
                    int F;
                    // Integer.MAX_VALUE is above 255, so the step below turns it into 0.
                    if (dstA == 0) F = Integer.MAX_VALUE; //To prevent dividing by 0
                    else
                        F = (255 * (src & 0xff))/dstA;
                    
                    // srcA 255 with dstA 255 gives 65025/255 = 255, so Fb is 0; srcA 255 with dstA 200
                    // gives 325, which also gives 0.
                    if (F > 255) F = 0; else F = 255 - F;
                    // The source term uses Fa = 255. With Fb at 0, src 100 gives (25500+127)/255 =
                    // 100.
                    int result = ((255 * (src & 0xff) + (dst & 0xff) * F) + 127)/255;
                    // Clamp before the byte cast, which would otherwise wrap: 300 would be stored
                    // as 44.
                    if (result > 0xff) result = 0xff;
                    
                    dstRaw[dstCursor] = (byte) result;
                    
                    srcCursor++;
                    dstCursor++;
                    mskCursor++;
                    
                }
            }
        }
    }
}
