/*
 * Packs an XKB symbol-interpretation match into one CARD8: the low seven bits hold an
 * XkbSymInterpret ordinal, and bit 0x80 flags level-one-only matching. Either constructor fills
 * the single int field, and the accessors split it with the two masks. equals and hashCode compare
 * that whole int.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbSymInterpret;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import javax.annotation.Nullable;

@SuppressWarnings( "PointlessBitwiseExpression" )
@DataTypeProtocol
public class RawSYM_INTERPRET_MATCH {
    private static final int SYM_INTERPRET_LEVEL_ONE_ONLY = 0x80;
    private static final int ORDINAL = 0x7F;

    @CARD8
    public final int value;


    public RawSYM_INTERPRET_MATCH(int value) {
        this.value = value;
    }

    public RawSYM_INTERPRET_MATCH(XkbSymInterpret symInterpret, boolean levelOneOnly) {
        // The ordinal must fit in seven bits or it overlaps the flag. For example, ordinal 3 with
        // levelOneOnly true gives 0x83, from which isLevelOneOnly reads true and getOrdinal reads
        // 3.
        this.value = symInterpret.ordinal() | (levelOneOnly ? SYM_INTERPRET_LEVEL_ONE_ONLY : 0);
    }

    public boolean isLevelOneOnly()         { return (value & SYM_INTERPRET_LEVEL_ONE_ONLY) != 0; }
    @Nullable public XkbSymInterpret getSymInterpret()   { return Enumerations.verifyEnum(XkbSymInterpret.class, getOrdinal()); }

    private int getOrdinal()                { return (value & ORDINAL); }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawSYM_INTERPRET_MATCH that = (RawSYM_INTERPRET_MATCH) obj;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // Returning the int itself keeps hashCode consistent with equals, which compares only
        // value.
        return value;
    }

    public void debugString(ProtocolDebugBuilder t) {
        t.tboolean("match (Level 1 Only)", isLevelOneOnly());
        t.enumeration("match    (Interpret)", getOrdinal(), XkbSymInterpret.class);
    }
}
