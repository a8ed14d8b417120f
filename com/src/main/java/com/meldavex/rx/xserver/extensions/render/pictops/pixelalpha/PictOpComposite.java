/*
 * Pairs a PictOp with the java.awt.Composite that implements it and hands that composite to
 * drawing code. At construction it records whether the composite is one of the project's own pixel
 * implementations or a platform one such as an AlphaComposite constant. It detects component-alpha
 * composites (BaseCAComposite) on each query and exposes their mask format and mask image.
 * createContext delegates straight to the wrapped composite. Equality and hash code both cover the
 * operation, the composite and the custom flag, so instances compare consistently.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.componentalpha.BaseCAComposite;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormat;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PictOpComposite {
    @NotNull
    private final PictOp pictOp;
    @NotNull
    private final Composite composite;
    private final boolean customComposite;

    public PictOpComposite(@NotNull PictOp pictOp, @NotNull Composite composite) {
        this.pictOp = pictOp;
        this.composite = composite;
        // Computed once because the composite is final; only these two types set the flag.
        this.customComposite = (composite instanceof BaseComposite) || (composite instanceof InForCAMaskComposite);
    }

    @NotNull
    public Composite getComposite() {
        return composite;
    }

    @NotNull
    public PictOp getPictOp() {
        return pictOp;
    }

    public boolean isCustomComposite() {
        return customComposite;
    }

    public boolean isForCA() {
        return composite instanceof BaseCAComposite;
    }

    @Nullable
    public PictFormat getCAFormat() {
        // Returns null unless the composite is component-alpha; otherwise it follows the
        // composite's mask picture to its format.
        return isForCA() ? ((BaseCAComposite) composite).getComponentAlphaPicture().getPictFormat().getFormat() : null;
    }

    @Nullable
    public BufferedImage getCAMask() {
        // Like getCAFormat, this returns null for non-component-alpha composites.
        return isForCA() ? ((BaseCAComposite) composite).getComponentAlphaImage() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PictOpComposite that = (PictOpComposite) o;

        return customComposite == that.customComposite && pictOp == that.pictOp && composite.equals(that.composite);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, keeping hash codes consistent with
        // equality.
        int result = pictOp.hashCode();
        result = 31 * result + composite.hashCode();
        result = 31 * result + (customComposite ? 1 : 0);
        return result;
    }

    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return composite.createContext(srcColorModel, dstColorModel, hints);
    }
}
