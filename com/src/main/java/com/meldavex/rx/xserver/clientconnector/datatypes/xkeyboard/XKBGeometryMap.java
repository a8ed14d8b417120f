/*
 * Models a whole keyboard geometry as one immutable object: fixed-size values first, then a label
 * font string and six arrays. Each annotation binds its string or array to the count field
 * declared before it. The constructor takes counts and arrays as separate arguments and assigns
 * them as given. They must therefore be built to agree. The nested element types supply their own
 * toString, equals and hashCode, which this class reaches through Arrays. So equality and hashing
 * compare the whole tree by value, element by element.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XKB keyboard geometry: its name, size, properties, colors, shapes, sections, doodads and key aliases.
 */
@DataTypeProtocol
public class XKBGeometryMap implements Serializable {
    /**
     * atom is the only field without a wire-width annotation; it is compared and hashed through
     * its own equals and hashCode, so it must not be null.
     */
    @NotNull public final RawATOM atom;
    /**
     * found is one byte holding an XBoolean value, kept as a plain int rather than a Java boolean.
     */
    @CARD8 @ENUM(XBoolean.class) public final int found;
    @CARD16 public final int widthMM;
    @CARD16 public final int heightMM;
    /**
     * These six counts size the arrays below, in the same order; being CARD16, each array can hold
     * at most 65535 entries.
     */
    @CARD16 public final int nProperties;
    @CARD16 public final int nColors;
    @CARD16 public final int nShapes;
    @CARD16 public final int nSections;
    @CARD16 public final int nDoodads;
    @CARD16 public final int nKeyAliases;
    /**
     * Both color indexes are one byte wide, so they can point at most at the first 256 entries of
     * colors.
     */
    @CARD8 public final int baseColorNxd;
    @CARD8 public final int labelColorNdx;
    @CARD16 public final int labelFontLength;
    /**
     * The string's length comes from labelFontLength, not from the string itself; labelFontLength
     * 5 means five bytes of font name.
     */
    @STRING8("that.labelFontLength") @NotNull public final String labelFont;
    /**
     * "that" in each annotation is the object being read, so its count field must already be known
     * when the array is reached; nProperties 2 yields two XKBGeometryProperty entries.
     */
    @OBJECT_ARRAY("that.nProperties") @NotNull public final XKBGeometryProperty[] geometryProperties;
    @OBJECT_ARRAY("that.nColors") @NotNull public final XKBColor[] colors;
    @OBJECT_ARRAY("that.nShapes") @NotNull public final XKBShape[] shapes;
    @OBJECT_ARRAY("that.nSections") @NotNull public final XKBSection[] sections;
    @OBJECT_ARRAY("that.nDoodads") @NotNull public final XKBDoodad[] doodads;
    @OBJECT_ARRAY("that.nKeyAliases") @NotNull public final XKBKeyAlias[] keyAliases;

    public XKBGeometryMap(@NotNull RawATOM atom, int found, int widthMM, int heightMM, int nProperties, int nColors, int nShapes, int nSections, int nDoodads, int nKeyAliases, int baseColorNxd, int labelColorNdx, int labelFontLength, @NotNull String labelFont, @NotNull XKBGeometryProperty[] geometryProperties, @NotNull XKBColor[] colors, @NotNull XKBShape[] shapes, @NotNull XKBSection[] sections, @NotNull XKBDoodad[] doodads, @NotNull XKBKeyAlias[] keyAliases) {
        this.atom = atom;
        this.found = found;
        this.widthMM = widthMM;
        this.heightMM = heightMM;
        this.nProperties = nProperties;
        this.nColors = nColors;
        this.nShapes = nShapes;
        this.nSections = nSections;
        this.nDoodads = nDoodads;
        this.nKeyAliases = nKeyAliases;
        this.baseColorNxd = baseColorNxd;
        this.labelColorNdx = labelColorNdx;
        this.labelFontLength = labelFontLength;
        this.labelFont = labelFont;
        this.geometryProperties = geometryProperties;
        this.colors = colors;
        this.shapes = shapes;
        this.sections = sections;
        this.doodads = doodads;
        this.keyAliases = keyAliases;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // Uses the default label "geometry" for the single-argument form.
        debugString(t, "geometry");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints every field and every array element through Arrays.toString, so a large geometry
        // gives one very long line.
        return "atom=" + atom + ", " + "found=" + found + ", " + "widthMM=" + widthMM + ", " + "heightMM=" + heightMM + ", " + "nProperties=" + nProperties + ", " + "nColors=" + nColors + ", " + "nShapes=" + nShapes + ", " + "nSections=" + nSections + ", " + "nDoodads=" + nDoodads + ", " + "nKeyAliases=" + nKeyAliases + ", " + "baseColorNxd=" + baseColorNxd + ", " + "labelColorNdx=" + labelColorNdx + ", " + "labelFontLength=" + labelFontLength + ", " + "labelFont=" + labelFont + ", " + "geometryProperties=" + Arrays.toString(geometryProperties) + ", " + "colors=" + Arrays.toString(colors) + ", " + "shapes=" + Arrays.toString(shapes) + ", " + "sections=" + Arrays.toString(sections) + ", " + "doodads=" + Arrays.toString(doodads) + ", " + "keyAliases=" + Arrays.toString(keyAliases);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBGeometryMap that = (XKBGeometryMap) o;

        // atom and labelFont are dereferenced directly on their @NotNull contract; a null in
        // either throws NullPointerException here. Arrays.equals then compares the six arrays by
        // length and element order.
        return atom.equals(that.atom)
                && found == that.found
                && widthMM == that.widthMM
                && heightMM == that.heightMM
                && nProperties == that.nProperties
                && nColors == that.nColors
                && nShapes == that.nShapes
                && nSections == that.nSections
                && nDoodads == that.nDoodads
                && nKeyAliases == that.nKeyAliases
                && baseColorNxd == that.baseColorNxd
                && labelColorNdx == that.labelColorNdx
                && labelFontLength == that.labelFontLength
                && labelFont.equals(that.labelFont)
                && Arrays.equals(geometryProperties, that.geometryProperties)
                && Arrays.equals(colors, that.colors)
                && Arrays.equals(shapes, that.shapes)
                && Arrays.equals(sections, that.sections)
                && Arrays.equals(doodads, that.doodads)
                && Arrays.equals(keyAliases, that.keyAliases);
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold as equals' field order; the arrays contribute through
        // Arrays.hashCode, which visits every nested element.
        int result = 0;
        result = 31 * result + atom.hashCode();
        result = 31 * result + found;
        result = 31 * result + widthMM;
        result = 31 * result + heightMM;
        result = 31 * result + nProperties;
        result = 31 * result + nColors;
        result = 31 * result + nShapes;
        result = 31 * result + nSections;
        result = 31 * result + nDoodads;
        result = 31 * result + nKeyAliases;
        result = 31 * result + baseColorNxd;
        result = 31 * result + labelColorNdx;
        result = 31 * result + labelFontLength;
        result = 31 * result + labelFont.hashCode();
        result = 31 * result + Arrays.hashCode(geometryProperties);
        result = 31 * result + Arrays.hashCode(colors);
        result = 31 * result + Arrays.hashCode(shapes);
        result = 31 * result + Arrays.hashCode(sections);
        result = 31 * result + Arrays.hashCode(doodads);
        result = 31 * result + Arrays.hashCode(keyAliases);
        return result;
    }
}
