/*
 * Composite context whose per-pixel step treats the destination as a per-channel mask. Each result
 * channel is the source channel scaled by the factor derived from the same destination channel. It
 * reads the srcColors and dstColors arrays and the color models held by BaseCompositeContext, and
 * writes the result back into dstColors.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.FactorCalc;
import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.IFactorCalc;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;

public class InForCAMaskCompositeContext extends BaseCompositeContext {
    public InForCAMaskCompositeContext(@NotNull ColorModel srcColorModel, @NotNull ColorModel dstColorModel, RenderingHints hints, IFactorCalc factorCalc) {
        super(srcColorModel, dstColorModel, factorCalc);
    }

    @Override
    protected void updateDestColors() {
        // each source color channel is scaled by the matching destination channel
        for (int i = 0; i < 3; i++) {
            final int dstAlpha = dstColors[i];
            final float factorA = FactorCalc.colorToFactor(dstAlpha);
            // The cast truncates toward zero, and Math.min caps the result at 0xff in case the
            // product exceeds one byte.
            dstColors[i] = Math.min(0xff, (int) (srcColors[i] * factorA));
        }

        if (dstColorModel.hasAlpha()) {
            // A source without alpha is treated as fully opaque, so the result alpha then equals
            // the destination-alpha factor applied to 0xff.
            final int srcAlpha = srcColorModel.hasAlpha() ? srcColors[3] : 0xff;
            final int dstAlpha = dstColors[3];
            final float factorA = FactorCalc.colorToFactor(dstAlpha);
            dstColors[3] = Math.min(0xff, (int) (srcAlpha * factorA));
        }
    }
}
