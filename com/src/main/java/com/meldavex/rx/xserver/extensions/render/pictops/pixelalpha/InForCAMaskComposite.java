/*
 * Singleton Composite whose contexts are InForCAMaskCompositeContext instances configured with the
 * factor calculator for PictOp.In. CompositeFactory registers it for the RESERVED_INFORCA
 * operation.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.FactorCalcFactory;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;

public class InForCAMaskComposite implements Composite {
    @NotNull
    public static final InForCAMaskComposite instance = new InForCAMaskComposite();

    /**
     * The private constructor restricts use to the shared instance field.
     */
    private InForCAMaskComposite() {
    }

    @Override
    @NotNull
    public CompositeContext createContext(ColorModel srcColorModel, @NotNull ColorModel dstColorModel, RenderingHints hints) {
        return new InForCAMaskCompositeContext(srcColorModel, dstColorModel, hints, FactorCalcFactory.build(PictOp.In));
    }
}
