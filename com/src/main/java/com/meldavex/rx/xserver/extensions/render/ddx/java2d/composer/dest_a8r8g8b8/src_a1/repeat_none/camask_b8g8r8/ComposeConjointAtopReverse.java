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

@SuppressWarnings({"UnusedDeclaration"})
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    // The mask image supplies one 32-bit int per pixel with three 8-bit channel weights.
    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
        // Converts the stride from 32-bit words of 1-bit pixels to pixels, so 5 words become 160.
        int srcStride = srcBuffer.getStorageStride() << 5; //Convert from storage stride unit (32 px) to pixels.

        //Mask isn't bound to backed drawable memory of any entity, so it should follow the canonical buffered image format.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask raster must be a DataBufferInt with a row width equal to the image width, or
        // the cast above throws or rows shift. The array is a copy that is only read.
        int maskStride = maskImage.getWidth();

        //Ensure we have a valid dst clip
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Normalize the source origin.
        if (srcX < 0) {
            // Shifting dstX with srcX keeps toDestX constant. For example, srcX -1 and dstX 3 give
            // dstX 4, and the mask is indexed from 4.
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

            // This clips each box to the translated source rectangle. If nothing remains, dx1 >=
            // dx2 and the row loop does not run.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride  + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Bits are MSB first, so pixel index 31 reads the lowest bit of word 0.
                for (int x = dx1; x < dx2; x++,srcix++,dstix++,maskix++) {
                    //No need to validate the existence of source flag in Picture, as the compositor is bound to a
                    //specific Picture configuration.

                    //Source is in the form of a mono bitmap, where the luminance of a pixel in the source determines
                    //it's transparency.
                    int sv = (srcRawStorage[srcix >> 5] >>> (0x1F - (srcix & 0x1F))) & 0x1;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //max(1 - Fa, 0) in Dca + Sca*(Fa * Sa) + max(1 - Fb, 0)*(Fb*Da)
                    //For Fa, 1 <= Fa <= 1/Sa*Mga

                    int faDivA = 0xFF;
                    int faDivR = (mv & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);

                    // faA equals destination alpha here.
                    int faA = (0xFF * (dv >>> 24)) / faDivA;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivB;

                    // faA becomes 255 minus destination alpha, since Da never exceeds 255. For
                    // example, Da 200 gives faA 55.
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;


                    //Fb in Dca + Sca * ((Fa * Sa) + @(Fb * Da)@), where 0 <= Fb <= Min[1/(Sa * Da), 1/Da]

                    //Since (Fb * Da) needs to yield a value <= 1, so
                    //1. if Da == 0, Fb can be anything, but is limited to 8 bits.
                    //1. if Da > 0, Fb = 1/Da, which is probably out of bounds, can be expressed as (0xFF * 0XFF)/Da/0xFF
                    //of 0xFF - Fa is applied in application.
                    int fbDiv = dv >>> 24;
                    // Da 0 selects MAX_VALUE, which the clamps below reduce to 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * 0xFF * sv) / fbDiv;
                    // For example, with Da 200 and mask red 100, 25500 / 200 = 127. With Da 100
                    // and mask red 200 the quotient is 510, which clamps to 255 and leaves red
                    // unchanged.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * sv * (mv & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * sv * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * sv * ((mv >>> 16) & 0xFF)) / fbDiv;
                    // With a set source bit fbA is 255: for Da from 1 to 255, 65025 / Da is at least
                    // 255, and Da 0 gives MAX_VALUE. A clear bit gives 0 unless Da is 0.
                    if (fbA > 255) {fbA = 255; }
                    if (fbR > 255) {fbR = 255; }
                    if (fbG > 255) {fbG = 255; }
                    if (fbB > 255) {fbB = 255; }


                    //Sca is the Composite (pre-blended) source int.
                    //Dca is the pre-composite destination int


                    //The source channels are premultiplied.
                    int da = ((sv * 0xFF * faA) + ((dv >>> 24) * fbA) + 127) / 0xFF;

                    // With faA = 255 - Da and fbA = 255, a set source bit yields 255; a clear
                    // bit yields 0.
                    if (da > 255) { da = 255; }

                    // For example, red 200 scaled by fbR 127 gives (25400 + 127) / 255 = 100.
                    int dr = (((dv >>> 16) & 0xFF) * fbR   + 127) / 0xFF; //PA
                    int dg = (((dv >>> 8) & 0xFF) * fbG    + 127) / 0xFF; //PA
                    int db = ((dv & 0xFF) * fbB            + 127) / 0xFF; //PA

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }


    }
}
