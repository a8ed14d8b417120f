/*
 * Adds a masked 1-bit source into an 8-bit destination alpha plane in place, saturating each pixel
 * at 255. The constructor keeps a 32-bit mask image whose top byte weights each pixel. Each
 * compose call reads the raw arrays behind both drawables and folds negative source offsets into
 * the destination offset. It then walks each clip box row by row, after cutting the box to the
 * source rectangle mapped into destination space.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeSaturate  implements IComposer {

    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The stride counts ints per source row, and shifting it by 5 turns it into bits, so
        // source bit index k lives in int k>>5.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Moving dstX with srcX keeps toDestX fixed: srcX=-3, dstX=10 becomes srcX=0, dstX=13, so
        // the three columns left of the source are skipped, and the mask origin moves with dstX.
        if(srcX<0) {
            dstX-=srcX;
            srcX = 0;
        }

        if(srcY<0) {
            dstY-=srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box edge is clamped to the source bounds shifted by toDestX and toDestY; an
            // inverted box leaves the loops empty.
            if(dx1<(srcX+toDestX))
                dx1 = srcX+toDestX;
            if(dy1<(srcY+toDestY))
                dy1 = srcY+toDestY;
            if(dx2>(srcX2+toDestX))
                dx2 = srcX2+toDestX;
            if(dy2>(srcY2+toDestY))
                dy2 = srcY2+toDestY;

            for(int y=dy1;y<dy2;y++) {
                int srcix = ((y-toDestY)*srcStride)+(dx1-toDestX);
                int dstix = (y*dstStride)+dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
                    int sv = srcRawStorage[(srcix >> 5)] >>> (31 - (srcix & 31)) & 1;    
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = (mv>>>24);
                    // A zero mask alpha takes a sentinel that the clamp turns into 255, which
                    // avoids a division by zero; sv*0 then adds nothing, so the pixel keeps dv.
                    int faA = faDivA==0?Integer.MAX_VALUE:((255*(255-(dv&0xFF)))/faDivA);
                    // With mask alpha 100 and dv=50, 52275/100=522 clamps to 255, and a set bit
                    // gives (25500+12750+127)/255 = 150.
                    if(faA>255)
                        faA=255;
                    // This is dv plus sv*faA scaled by the mask alpha, rounded; 200+55 gives
                    // 255.
                    int da = ((((sv)*faDivA)*faA)+(dv&0xFF)*255+127)/255;
                    if(da>255)
                        da=255;
                    dstRawStorage[dstix]= (byte)da;
                }
            }
        }
    }
}
