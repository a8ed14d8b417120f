package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

//TODO: refactor out duplicate pre composition section
public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask must have the same int layout that compose reads, one int per pixel with a row
     * width equal to the image width.
     */
    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride(); //Width in pixels = physical stride.

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source stride counts 32-pixel words, so 2 words give 64 pixels per row.
        int srcStride = srcBuffer.getStorageStride() << 5; //Convert from storage stride unit (32 px) to pixels.

        //Mask isn't bound to backed drawable memory of any entity, so it should follow the canonical buffered image format.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask must be int-backed with rows exactly one image width long. getData() hands back
        // a fresh copy, which is only read here.
        int maskStride = maskImage.getWidth();

        //Ensure we have a valid dst clip
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Normalize the source origin.
        if (srcX < 0) {
            // Moving dstX by the same amount as srcX keeps toDestX fixed. For example, srcX -4 and
            // dstX 0 give dstX 4, so columns start at 4 and the mask is read from the new dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        //Determine surface translation in the source picture.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //Calculate the extents of the source buffer, after applying the translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        //The translation from source to destination x axes.
        int toDestX = dstX - srcX;

        //The translation from source to destination y axes.
        int toDestY = dstY - srcY;



        for (Box box :  dstClipOnSurface) {
            //Normalize bounds to be inside drawable surface.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // This clamps the box to the translated source area. An empty intersection yields dx1
            // >= dx2 and skips the box.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride  + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Pixel index 70 reads word 2, shifted right by 25, because bits are taken MSB
                // first.
                for (int x = dx1; x < dx2; x++,srcix++,dstix++,maskix++) {
                    //No need to validate the existence of source flag in Picture, as the compositor is bound to a
                    //specific Picture configuration.

                    //Source is in the form of a mono bitmap, where the luminance of a pixel in the source determines
                    //it's transparency.
                    int sv = (srcRawStorage[srcix >> 5] >>> (0x1F - (srcix & 0x1F))) & 0x1;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Fa in Dca + Sca * ((Fa * Sa) + (Fb * Da))
                    int fa = 0xFF - (dv >>> 24);

                    //Fb in Dca + Sca * ((Fa * Sa) + (Fb * Da))
                    int fbA = sv * 0xFF;
                    int fbR = sv * (mv & 0xFF);
                    int fbG = sv * ((mv >>> 8) & 0xFF);
                    int fbB = sv * ((mv >>> 16) & 0xFF);

                    // A set source bit gives (255 * (255 - Da) + Da * 255 + 127) / 255 = 255,
                    // while a clear bit gives 0.
                    int da = ((sv * 0xFF * fa) + ((dv >>> 24) * fbA) + 127) / 0xFF;
                    if (da > 255) { da = 255; }

                    // Each channel is scaled by sv times the mask byte. For example, a set bit, red 200 and
                    // mask 64 gives (12800 + 127) / 255 = 50.
                    int dr = (((dv >>> 16) & 0xFF) * fbR  + 127) / 0xFF;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF;
                    int db = ((dv & 0xFF) * fbB + 127) / 0xFF;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }


    }
}
