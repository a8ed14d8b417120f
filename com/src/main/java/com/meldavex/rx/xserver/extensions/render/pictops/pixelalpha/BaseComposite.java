/*
 * Pairs a factor calculator with the generic per-pixel context: each createContext call builds a
 * new BaseCompositeContext that shares the same IFactorCalc, and rendering hints are ignored.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.IFactorCalc;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;

public class BaseComposite implements Composite {
    protected final IFactorCalc factorCalc;

    public BaseComposite(IFactorCalc factorCalc) {
        this.factorCalc = factorCalc;
    }

    @Override
    @NotNull
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return new BaseCompositeContext(srcColorModel, dstColorModel, factorCalc);
    }
}
