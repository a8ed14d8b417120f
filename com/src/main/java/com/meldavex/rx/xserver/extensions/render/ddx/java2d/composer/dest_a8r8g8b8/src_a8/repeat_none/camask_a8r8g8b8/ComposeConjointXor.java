/*
 * Composites an alpha-only source through a component-alpha ARGB mask onto a packed ARGB
 * destination in place. It uses a source factor and a destination factor that each shrink as the
 * other side's coverage grows. compose shifts a negative source origin onto the destination,
 * clamps each destination clip box to the offset source extent, and steps through source,
 * destination and mask in lockstep. For each pixel, the new alpha adds the weighted source and
 * destination alphas, and each destination colour byte is scaled by its own per-channel
 * destination factor; the source adds no colour.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Conjoint Xor compositor for CA Mask usecases.
 */
public class ComposeConjointXor implements IComposer {

    /**
     * Mask supplying per-channel coverage; its rows are read as width ints apart and indexed from
     * the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the destination drawable's extents are used.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to zero and pushing the destination the same way keeps
        // source and destination aligned, so srcY -2 with dstY 5 becomes 0 and 7.
        if (srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Source extent end points are the drawable size plus the source picture's surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Damage isn't always that big
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            // Empty or inverted boxes left by the clamp skip these loops.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                // The mask follows the adjusted destination origin, so mask (0,0) maps to
                // destination (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Masking with 0xff undoes Java's signed byte: a stored 0xFF reads as -1 and
                    // becomes 255.
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha factor uses source alpha times mask alpha, rounded to nearest; the
                    // colour factors use the bare mask channel.
                    int faDivA = (((sv & 0xff)*(mv >>> 24) + 127) / 255);
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // fa = 1 - min(1, dA/m) per mask channel, m being sv times the mask alpha for
                    // faA. A zero m forces fa to 0 instead of dividing by zero.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivA);
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivB);
                    faA = (faA > 255) ? 0 : 255 - faA;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // fb = 1 - min(1, s*m/dA). A zero destination alpha forces every fb to 0, so the
                    // destination term drops out.
                    int fbDiv = dv >>> 24;
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv & 0xff)*(mv >>> 24)) / fbDiv);
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv & 0xff)*((mv>>>16) & 0xff)) / fbDiv);
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv & 0xff)*((mv>>>8) & 0xff)) / fbDiv);
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (((sv & 0xff)*(mv & 0xff)) / fbDiv);
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // The two terms can sum past 255, which is why the result is capped. The source
                    // alpha is scaled by the mask alpha.
                    int da = ((((sv & 0xff)*(mv >>> 24) + 127) / 255)*faA + (dv>>>24)*fbA + 127) / 255;
                    // Capping keeps da in one byte before it is shifted into the top eight bits.
                    if (da > 255)
                        da = 255;
                    // For example, source 255, dest red 80, mask red 100 and dest alpha 200 give 255*100/200 =
                    // 127, so fb is 128 and red becomes (80*128 + 127) / 255 = 40.
                    int dr = ((dv>>>16) & 0xff)*fbR;
                    // Adding 127 before dividing by 255 rounds the product to nearest.
                    dr = (dr + 127) / 255;
                    int dg = ((dv>>>8) & 0xff)*fbG;
                    dg = (dg + 127) / 255;
                    int db = (dv & 0xff)*fbB;
                    db = (db + 127) / 255;

                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;
                    // Each buffer holds one element per pixel, so the three indices advance
                    // together.
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }

    }
}
