/*
 * Copies per-pixel alpha from source to destination and keeps the destination colour channels as
 * decoded, reusing the base class pixel loop. The alpha rule is chosen once in the constructor
 * from whether the source model has alpha. compose is skipped entirely for destinations without
 * alpha.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.jetbrains.annotations.NotNull;

public class AlphaCopyCompositeContext extends BaseCompositeContext {
    private static interface ICopyAlpha {
        public void updateDestColors();
    }

    @NotNull
    private final ICopyAlpha updateFunctor;

    public AlphaCopyCompositeContext(@NotNull ColorModel srcColorModel, @NotNull ColorModel dstColorModel) {
        // factorCalc is null because updateDestColors is overridden, so the base blend path that
        // asserts on it is never reached.
        super(srcColorModel, dstColorModel, null);

        updateFunctor = srcColorModel.hasAlpha() ? new ICopyAlpha() {
            @Override
            public void updateDestColors() {
                dstColors[ALPHA_INDEX] = srcColors[ALPHA_INDEX];
            }
        } : new ICopyAlpha() {
            @Override
            public void updateDestColors() {
                dstColors[ALPHA_INDEX] = MAX_COLOR;
            }
        };
    }

    @Override
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        // Without destination alpha nothing is written to dstOut, even when it is a different
        // raster from dstIn.
        if (dstColorModel.hasAlpha()) {
            super.compose(src, dstIn, dstOut);
        }
    }
    @Override
    protected void updateDestColors() {
        updateFunctor.updateDestColors();
    }
}
