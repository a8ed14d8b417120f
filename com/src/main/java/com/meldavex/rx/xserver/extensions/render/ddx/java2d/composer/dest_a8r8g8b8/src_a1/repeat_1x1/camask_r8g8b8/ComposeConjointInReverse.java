package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Reverse conjoint in: each destination channel is scaled by the source bit times its mask channel
 * relative to the destination's own alpha. Only the single source word is read.
 */
public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // sv is the top bit of the single source word, so the source alpha is either 0 or 255.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask pixel (0, 0) lines up with (dstX, dstY). Every clip box must lie inside both the
        // destination storage and the offset mask.
        final int maskStride = maskImage.getWidth();

        // A null clip covers the whole destination drawable.
        final Region finalClip = (dstClipOnSurface == null) ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) : dstClipOnSurface;
        final Iterator<Box> ci = finalClip.iterator();

        while (ci.hasNext()) {
            final Box dstBox = ci.next();

            final int dx1 = dstBox.getX1();
            final int dy1 = dstBox.getY1();
            final int dx2 = dstBox.getX2();
            final int dy2 = dstBox.getY2();

            for (int y = dy1; y < dy2; y ++) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int dva = dv >>> 24;

                    // fb = min(255, 255 * sv * mask / dva). Zero destination alpha gives the sentinel,
                    // which clamps to 255, so those pixels keep their values.
                    final int fbDiv = dva;
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255*255*sv) / fbDiv;                    
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * (mv & 0xFF)) / fbDiv;                 
                    // Clamping replaces the sentinel before any multiply. With sv 1 fbA is 255, since
                    // 65025 / dva never falls below 255, so alpha comes out unchanged; sv 0 gives 0.
                    fbA = (fbA > 255) ? 255 : fbA;
                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    final int fa0 = fbA;
                    final int fr0 = fbR;
                    final int fg0 = fbG;
                    final int fb0 = fbB;

                    // Products are rounded by adding 127 before dividing by 255. For sv 1, dva 200 and
                    // mask green 100, fbG = 25500 / 200 = 127, so green 180 becomes (22860 + 127)
                    // / 255 = 90.
                    int da = ((dv >>> 24) * fa0 + 127) / 255;
                    int dr = ((((dv >>> 16) & 0xFF) * fr0) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fg0) + 127) / 255;
                    int db = (((dv & 0xFF) * fb0) + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
