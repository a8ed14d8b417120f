/*
 * Describes one picture format: its RawPICTFORMAT id, a PictType code, a depth, a RawDIRECTFORMAT
 * block and a colormap. Every object field is marked @NotNull, and equals, hashCode and
 * debugElement dereference them without checks. debugElement prints the fields in their declared
 * order, delegating the nested blocks to their own debugString methods.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PICTFORMINFO structure.
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass", "MagicNumber", "AbbreviationAsWordInName"})
@DataTypeProtocol
public class RawPICTFORMINFO implements Serializable {

    // Fixed wire size of one entry, used where entries are laid out back to back.
    public static final int SIZE = 28;

    @NotNull
    public final RawPICTFORMAT id;

    @ENUM(PictType.class)
    public final short type;

    @CARD8
    public final short depth;

    // Static, so it adds no instance state; its @PAD8 annotation places two pad bytes after depth.
    @SuppressWarnings("UnusedDeclaration")
    @PAD8(2)
    private static final int pad = 0;

    @NotNull
    public final RawDIRECTFORMAT direct;

    @NotNull
    public final RawCOLORMAP colormap;

    // Arguments are stored as given; a null object argument only fails later, when equals,
    // hashCode or debugElement dereference it.
    public RawPICTFORMINFO(@NotNull RawPICTFORMAT id,
                           short type,
                           short depth,
                           @NotNull RawDIRECTFORMAT direct,
                           @NotNull RawCOLORMAP colormap) {
        this.id = id;
        this.type = type;
        this.depth = depth;
        this.direct = direct;
        this.colormap = colormap;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawPICTFORMINFO that = (RawPICTFORMINFO) o;

        // The two short fields are compared before the nested objects' equals calls.
        return depth == that.depth
                && type == that.type
                && colormap.equals(that.colormap)
                && direct.equals(that.direct)
                && id.equals(that.id);

    }

    @Override
    public int hashCode() {
        // No null guards, unlike the other classes here, because all object fields are @NotNull.
        int result = id.hashCode();
        result = 31 * result + type;
        result = 31 * result + depth;
        result = 31 * result + direct.hashCode();
        result = 31 * result + colormap.hashCode();
        return result;
    }

    public void debugElement(@NotNull ProtocolDebugBuilder t, int i) {
        t.label("--- format " + i + " ---");
        id.debugString(t);
        // The type code is printed through the PictType enumeration.
        t.enumeration("type", type, PictType.class);
        // The depth is masked with Mask.BYTE_MASK before it is printed in decimal.
        t.decimal("depth", depth & Mask.BYTE_MASK);
        direct.debugString(t);
        colormap.debugString(t);
    }

}
