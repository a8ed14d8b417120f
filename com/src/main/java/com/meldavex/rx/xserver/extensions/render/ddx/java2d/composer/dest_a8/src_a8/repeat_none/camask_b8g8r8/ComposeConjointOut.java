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
 * Conjoint Out is defined as
 *          <pre>
 *          Fa = max(1 - Ab/Aa, 0)
 *          Fb = 0
 *          Result = Ca * Fa
 *          </pre>
 */

public class ComposeConjointOut implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask must be int-backed, because it is cast to DataBufferInt on every compose call.
     */
    public ComposeConjointOut(BufferedImage maskImage) {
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
        // A negative source origin is clamped to 0 and the destination shifts with it: srcX -3
        // with dstX 10 becomes 0 and 13.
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
        // Destination coordinate matching source coordinate 0; adding it maps source coordinates
        // onto the surface.
        final int minDstX = dstX - srcX;
        final int minDstY = dstY - srcY;
        for (final Box nativeClip : dstClipOnSurface) {
            int minX = nativeClip.getX1();
            int minY = nativeClip.getY1();
            int maxX = nativeClip.getX2();
            int maxY = nativeClip.getY2();
            // Clip the box to the part covered by the source; if nothing is left, the loops write
            // nothing.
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
                    
                    // F is Ab/Aa scaled to 255 (bytes read unsigned); a zero source alpha gives 255.
                    int F = (src & 0xff) == 0 ? 255 : (255 * (dst & 0xff)/(src & 0xff)); //To protect signness
                    // F above 255 clamps to 0, otherwise it becomes 255 - F: dst 64 with src 200 gives 174.
                    if (F > 255) F = 0; else F = 255 - F;
                    
                    // The product is rounded to nearest: src 200 with F 174 gives (34800+127)/255
                    // = 136.
                    dstRaw[dstCursor] = (byte)((((src & 0xff) * F) + 127)/255);
                    
                    srcCursor++;
                    dstCursor++;
                    mskCursor++;
                    
                }
            }
        }
    }
    
}
