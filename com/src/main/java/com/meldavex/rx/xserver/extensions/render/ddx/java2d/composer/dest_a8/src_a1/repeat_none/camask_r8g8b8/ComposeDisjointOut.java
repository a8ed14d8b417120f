/*
 * Writes a source packed one bit per pixel into a destination holding one alpha byte per pixel.
 * The compose method walks each box of the destination clip, trims it to the source rectangle
 * moved into destination space, and then visits every pixel row by row. Each pixel becomes (bit ×
 * 255 × fa + 127) / 255, where fa is 255 minus the old destination byte. So a set source bit
 * stores 255 minus the old value and a clear bit stores 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointOut implements IComposer {
    private final BufferedImage maskImage;
    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner;
        ISurfaceBuffer surfaceBuffer;
        byte[] dstRawStorage;
        int dstStride;

        IDDXDrawable srcOwner;

        ISurfaceBuffer srcBuffer;
        int[] srcRawStorage;
        int srcStride;

        surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        srcOwner = srcPicture.getDrawable().getDDXDrawable();

        surfaceBuffer = surfaceOwner.getBuffer();
        dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        dstStride = surfaceBuffer.getStorageStride();

        srcBuffer = srcOwner.getBuffer();
        srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The stride is in 32-bit words, so multiplying by 32 turns it into bits per row and srcix
        // below counts bits. For example, a stride of 3 words gives 96 bits per row.
        srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        
        int maskStride = maskImage.getWidth();

        // With no clip, the whole extent of the destination drawable is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves the destination origin by the same amount. For example,
        // srcX = -4 and dstX = 10 become srcX = 0 and dstX = 14.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDest is the translation from source coordinates into destination
        // coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            // Each box is trimmed to the source area moved into destination space. If they do not
            // overlap, dx1 >= dx2 or dy1 >= dy2, and the loops below do not run.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip against the region to be copied
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // srcY + y - dstY is y - toDestY, the source row of destination row y. The column
                // is found the same way from dx1.
                int srcix = (srcY + y - dstY) * srcStride + (srcX + dx1 - dstX);

                int dstix = y * dstStride + dx1;
                
                int maskix = (y - dstY)*maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {

                    // srcix >> 5 picks the word, and 31 - (srcix & 31) counts the bit down from
                    // the top, so the leftmost pixel sits in the high bit. For example, bit index
                    // 37 reads word 1 shifted right by 26.
                    int srcValue = (srcRawStorage[srcix>>5] >>> (31 - (srcix & 31)))& 1;
                    
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // Compute fa
                    int faDivisor = 255;
                    // The multiply and divide by 255 cancel, so faAlpha is 255 minus the
                    // destination byte, which always lies in 0..255. The & 0xFF first turns the
                    // signed byte into 0..255.
                    int faAlpha = (((((faDivisor * (255-((dstValue) & 0xFF))))/0xFF)));
                    faAlpha = faAlpha > 0xFF ? 0xFF : faAlpha;

                    // Add in the pieces
                    int resultValue = ((srcValue*(0xFF)) * faAlpha + 0x7F)/0XFF;
                    
                    // For example, destination 64 with a set bit gives fa 191 and (255 × 191 +
                    // 127) / 255 = 191. With a clear bit the result is 0. The cast keeps the low
                    // eight bits, which later reads recover with & 0xFF.
                    dstRawStorage[dstix] = (byte) resultValue;
                }
            }
        }
    }
}
