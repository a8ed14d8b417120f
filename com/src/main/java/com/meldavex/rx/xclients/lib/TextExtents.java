/*
 * Holds one character's metrics, either zeroed, copied field by field from a RawCHARINFO, or
 * copied from another instance; ExtentsCalc uses isEmptyChar to treat an all-zero entry as absent.
 */
package com.meldavex.rx.xclients.lib;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;

public class TextExtents {
    public int lBearing;
    public int rBearing;
    public int width;
    public int ascent;
    public int descent;
    public int attributes;

    public TextExtents() {
        lBearing = 0;
        rBearing = 0;
        width = 0;
        ascent = 0;
        descent = 0;
        attributes = 0;
    }

    public TextExtents(RawCHARINFO aCharInfo) {
        this.lBearing = aCharInfo.leftSideBearing;
        this.rBearing = aCharInfo.rightSideBearing;
        this.width = aCharInfo.characterWidth;
        this.ascent = aCharInfo.ascent;
        this.descent = aCharInfo.descent;
        this.attributes = aCharInfo.attributes;
    }

    /**
     * Copies from the argument into this instance, overwriting every field.
     */
    public void deepCopy(TextExtents aTextExtents) {
        this.lBearing = aTextExtents.lBearing;
        this.rBearing = aTextExtents.rBearing;
        this.width = aTextExtents.width;
        this.ascent = aTextExtents.ascent;
        this.descent = aTextExtents.descent;
        this.attributes = aTextExtents.attributes;
    }

    /**
     * Attributes are not checked, so an entry with only attribute bits set still counts as empty.
     */
    public boolean isEmptyChar() {
        return (width == 0) && (rBearing == 0) && (lBearing == 0) && (ascent == 0) && (descent == 0);
    }
}
