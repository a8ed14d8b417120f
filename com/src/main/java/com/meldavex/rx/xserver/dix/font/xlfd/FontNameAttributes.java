/*
 * Holds two boolean flags about an XLFD name. It offers an independent copy and value equality
 * over both flags.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class FontNameAttributes implements Serializable {

    // Spec masks
    public boolean enhancementSpecifyMask;
    public boolean charSubsetSpecified;

    /**
     * Returns a new instance, so later changes to either object's flags don't affect the other.
     */
    @NotNull public FontNameAttributes copy() {
        final FontNameAttributes result = new FontNameAttributes();
        result.enhancementSpecifyMask = this.enhancementSpecifyMask;
        result.charSubsetSpecified = this.charSubsetSpecified;
        return result;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontNameAttributes that = (FontNameAttributes) o;

        return charSubsetSpecified == that.charSubsetSpecified
                && enhancementSpecifyMask == that.enhancementSpecifyMask;
    }

    /**
     * Combines the flags as 31*a+b with true as 1, matching equals.
     */
    @Override public int hashCode() {
        int result = (enhancementSpecifyMask ? 1 : 0);
        result = 31 * result + (charSubsetSpecified ? 1 : 0);
        return result;
    }

}
