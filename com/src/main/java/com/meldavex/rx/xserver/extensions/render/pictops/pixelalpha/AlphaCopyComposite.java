/*
 * Singleton AWT Composite whose contexts replace only the destination alpha, using the source
 * alpha or 255 when the source has none. Rendering hints are ignored, and each createContext call
 * builds a fresh AlphaCopyCompositeContext.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;

public class AlphaCopyComposite implements Composite {
    @NotNull
    public static final Composite instance = new AlphaCopyComposite();

    private AlphaCopyComposite() {
    }

    @Override
    @NotNull
    public CompositeContext createContext(@NotNull ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return new AlphaCopyCompositeContext(srcColorModel, dstColorModel);
    }
}
