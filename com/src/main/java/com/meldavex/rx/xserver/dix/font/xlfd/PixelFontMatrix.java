/*
 * Pixel-size matrix that adds a PixelSizeAttribute and its own wildcard flag to the FontMatrix
 * values. setScalar and setMatrix only set the kind and leave the values unchanged, unlike the
 * point variant, which rescales. copy, equals and hashCode extend the base versions with both
 * fields, so matrices that differ in kind or wildcard state never compare equal.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PixelFontMatrix  extends FontMatrix {
    private PixelSizeAttribute pixelSizeAttribute;
    private boolean pixelSizeWildcard;

    /**
     * Starts UNDEFINED, which completeXLFD and matchScalable treat as no pixel size given.
     */
    public PixelFontMatrix() {
        pixelSizeAttribute = PixelSizeAttribute.UNDEFINED;
    }

    @Override
    public void setScalar() {
        pixelSizeAttribute = PixelSizeAttribute.SCALAR;
    }

    @Override
    public void setMatrix() {
        pixelSizeAttribute = PixelSizeAttribute.ARRAY;
    }

    public void setPixelSizeAttribute(PixelSizeAttribute pixelSizeAttribute) {
        this.pixelSizeAttribute = pixelSizeAttribute;
    }

    @Override
    public boolean getWildcard() {
        return pixelSizeWildcard;
    }

    @Override
    protected void setWildcard(boolean val) {
        pixelSizeWildcard = val;
    }

    public PixelSizeAttribute getPixelSizeAttribute() {
        return pixelSizeAttribute;
    }

    @Override
    void copy(@NotNull FontMatrix other) {
        super.copy(other);
        // The cast throws ClassCastException for any other subclass; FontScalable.copy always
        // passes a PixelFontMatrix.
        pixelSizeAttribute = ((PixelFontMatrix)other).pixelSizeAttribute;
        pixelSizeWildcard = ((PixelFontMatrix)other).pixelSizeWildcard;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        PixelFontMatrix that = (PixelFontMatrix) obj;

        if (pixelSizeWildcard != that.pixelSizeWildcard) return false;
        return pixelSizeAttribute == that.pixelSizeAttribute;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pixelSizeAttribute.hashCode();
        result = 31 * result + (pixelSizeWildcard ? 1 : 0);
        return result;
    }
}
