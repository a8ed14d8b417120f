/*
 * Holds the names reported for an XKB keyboard. A which mask comes first, then the keycode range
 * and counts, then the atoms and arrays of each name part. Each optional field is kept only when
 * its bit is set in which. Each array is sized by an annotation expression over fields of the same
 * object, and the level-name list is sized through the static sum helper. equals and hashCode
 * handle the missing parts through Objects and Arrays, which treat two nulls as equal and hash
 * null as 0.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names of an XKB keyboard as GetNames reports them. Which parts are present follows the which mask; the absent names and lists are null.
 */
@DataTypeProtocol
public class XKBNames implements Serializable {
    /**
     * The bits of which decide which of the IF fields below hold values. The constructor does not
     * check that these bits agree with the null and non-null arguments.
     */
    @NotNull public final RawSETofNameDetail which;
    @NotNull public final RawKEYCODE minKeyCode;
    @NotNull public final RawKEYCODE maxKeyCode;
    @CARD8 public final int nTypes;
    @NotNull public final RawSETofGroup groups;
    @NotNull public final RawV_MOD_MASK virtualMods;
    @NotNull public final RawKEYCODE firstKey;
    @CARD8 public final int nKeys;
    /**
     * This CARD32 is held in an int, so a mask with the top bit set is negative here.
     * Integer.bitCount still counts all 32 bits when sizing indicatorNameAtoms.
     */
    @CARD32 public final int indicators;
    @CARD8 public final int nRadioGroups;
    @CARD8 public final int nKeyAliases;
    /**
     * Stored and compared, but this field does not size ktLevelNames; that length comes from
     * adding up ktNumLevels.
     */
    @CARD16 public final int nKTLevels;
    @IF("that.which.hasAny(XkbNameDetail.KeycodesName)") @Nullable public final RawATOM keycodes;
    @IF("that.which.hasAny(XkbNameDetail.GeometryName)") @Nullable public final RawATOM geometry;
    @IF("that.which.hasAny(XkbNameDetail.SymbolsName)") @Nullable public final RawATOM symbols;
    @IF("that.which.hasAny(XkbNameDetail.PhysSymbolsName)") @Nullable public final RawATOM physicalSymbols;
    @IF("that.which.hasAny(XkbNameDetail.TypesName)") @Nullable public final RawATOM types;
    @IF("that.which.hasAny(XkbNameDetail.CompatName)") @Nullable public final RawATOM compat;
    @IF("that.which.hasAny(XkbNameDetail.KeyTypeNames)") @OBJECT_ARRAY("that.nTypes") @Nullable public final RawATOM[] typeNames;
    /**
     * Holds one byte per key type, giving that type's level count. sum reads these bytes as
     * unsigned, so a byte of 0xFF counts as 255.
     */
    @IF("that.which.hasAny(XkbNameDetail.KeyTypeLevelNames)") @BYTE_ARRAY("that.nTypes") @Nullable public final byte[] ktNumLevels;
    /**
     * Shares the KeyTypeLevelNames bit with ktNumLevels, so both fields hold values or both are
     * null. Its length is the sum of the level counts, so counts 2 and 3 give five atoms.
     */
    @IF("that.which.hasAny(XkbNameDetail.KeyTypeLevelNames)") @OBJECT_ARRAY("XKBNames.sum(that.ktNumLevels)") @Nullable public final RawATOM[] ktLevelNames;
    /**
     * Holds one atom per bit set in indicators, so indicators 0b1011 gives three atoms.
     */
    @IF("that.which.hasAny(XkbNameDetail.IndicatorNames)") @OBJECT_ARRAY("Integer.bitCount(that.indicators)") @Nullable public final RawATOM[] indicatorNameAtoms;
    /**
     * The bits set in the virtual modifier mask size this array, and the bits set in the group set
     * size groupNameAtoms below.
     */
    @IF("that.which.hasAny(XkbNameDetail.VirtualModifierNames)") @OBJECT_ARRAY("Integer.bitCount(that.virtualMods.getValue())") @Nullable public final RawATOM[] virtualModNameAtoms;
    @IF("that.which.hasAny(XkbNameDetail.GroupNames)") @OBJECT_ARRAY("Integer.bitCount(that.groups.getValue())") @Nullable public final RawATOM[] groupNameAtoms;
    @IF("that.which.hasAny(XkbNameDetail.KeyNames)") @OBJECT_ARRAY("that.nKeys") @Nullable public final XKBKeyName[] keyNames;
    @IF("that.which.hasAny(XkbNameDetail.KeyAliases)") @OBJECT_ARRAY("that.nKeyAliases") @Nullable public final XKBKeyAlias[] keyAliases;
    @IF("that.which.hasAny(XkbNameDetail.RadioGroupNames)") @OBJECT_ARRAY("that.nRadioGroups") @Nullable public final RawATOM[] radioGroups;

    public XKBNames(@NotNull RawSETofNameDetail which, @NotNull RawKEYCODE minKeyCode, @NotNull RawKEYCODE maxKeyCode, int nTypes, @NotNull RawSETofGroup groups, @NotNull RawV_MOD_MASK virtualMods, @NotNull RawKEYCODE firstKey, int nKeys, int indicators, int nRadioGroups, int nKeyAliases, int nKTLevels, @Nullable RawATOM keycodes, @Nullable RawATOM geometry, @Nullable RawATOM symbols, @Nullable RawATOM physicalSymbols, @Nullable RawATOM types, @Nullable RawATOM compat, @Nullable RawATOM[] typeNames, @Nullable byte[] ktNumLevels, @Nullable RawATOM[] ktLevelNames, @Nullable RawATOM[] indicatorNameAtoms, @Nullable RawATOM[] virtualModNameAtoms, @Nullable RawATOM[] groupNameAtoms, @Nullable XKBKeyName[] keyNames, @Nullable XKBKeyAlias[] keyAliases, @Nullable RawATOM[] radioGroups) {
        this.which = which;
        this.minKeyCode = minKeyCode;
        this.maxKeyCode = maxKeyCode;
        this.nTypes = nTypes;
        this.groups = groups;
        this.virtualMods = virtualMods;
        this.firstKey = firstKey;
        this.nKeys = nKeys;
        this.indicators = indicators;
        this.nRadioGroups = nRadioGroups;
        this.nKeyAliases = nKeyAliases;
        this.nKTLevels = nKTLevels;
        this.keycodes = keycodes;
        this.geometry = geometry;
        this.symbols = symbols;
        this.physicalSymbols = physicalSymbols;
        this.types = types;
        this.compat = compat;
        this.typeNames = typeNames;
        this.ktNumLevels = ktNumLevels;
        this.ktLevelNames = ktLevelNames;
        this.indicatorNameAtoms = indicatorNameAtoms;
        this.virtualModNameAtoms = virtualModNameAtoms;
        this.groupNameAtoms = groupNameAtoms;
        this.keyNames = keyNames;
        this.keyAliases = keyAliases;
        this.radioGroups = radioGroups;
    }

    /**
     * @return the total of the level counts, that is the number of level names
     */
    public static int sum(@Nullable byte[] counts) {
        // Adds each byte as unsigned through & 0xFF, so {2, (byte) 0xFF} gives 257 rather than 1.
        // A null or empty array gives 0, so the level-name length still works out when the level
        // bit is clear and ktNumLevels is null.
        int total = 0;
        if (counts != null) {
            for (byte count : counts) {
                total += count & 0xFF;
            }
        }
        return total;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "names");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints the three masks through getSet. Missing arrays print as null through
        // Arrays.toString, and missing atoms print as null through string concatenation.
        return "which=" + which.getSet() + ", " + "minKeyCode=" + minKeyCode + ", " + "maxKeyCode=" + maxKeyCode + ", " + "nTypes=" + nTypes + ", " + "groups=" + groups.getSet() + ", " + "virtualMods=" + virtualMods.getSet() + ", " + "firstKey=" + firstKey + ", " + "nKeys=" + nKeys + ", " + "indicators=" + indicators + ", " + "nRadioGroups=" + nRadioGroups + ", " + "nKeyAliases=" + nKeyAliases + ", " + "nKTLevels=" + nKTLevels + ", " + "keycodes=" + keycodes + ", " + "geometry=" + geometry + ", " + "symbols=" + symbols + ", " + "physicalSymbols=" + physicalSymbols + ", " + "types=" + types + ", " + "compat=" + compat + ", " + "typeNames=" + Arrays.toString(typeNames) + ", " + "ktNumLevels=" + Arrays.toString(ktNumLevels) + ", " + "ktLevelNames=" + Arrays.toString(ktLevelNames) + ", " + "indicatorNameAtoms=" + Arrays.toString(indicatorNameAtoms) + ", " + "virtualModNameAtoms=" + Arrays.toString(virtualModNameAtoms) + ", " + "groupNameAtoms=" + Arrays.toString(groupNameAtoms) + ", " + "keyNames=" + Arrays.toString(keyNames) + ", " + "keyAliases=" + Arrays.toString(keyAliases) + ", " + "radioGroups=" + Arrays.toString(radioGroups);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBNames that = (XKBNames) o;

        // Objects.equals and Arrays.equals treat two nulls as equal and a null against a value as
        // unequal, so a missing part matches only another missing part.
        return which.equals(that.which)
                && minKeyCode.equals(that.minKeyCode)
                && maxKeyCode.equals(that.maxKeyCode)
                && nTypes == that.nTypes
                && groups.equals(that.groups)
                && virtualMods.equals(that.virtualMods)
                && firstKey.equals(that.firstKey)
                && nKeys == that.nKeys
                && indicators == that.indicators
                && nRadioGroups == that.nRadioGroups
                && nKeyAliases == that.nKeyAliases
                && nKTLevels == that.nKTLevels
                && Objects.equals(keycodes, that.keycodes)
                && Objects.equals(geometry, that.geometry)
                && Objects.equals(symbols, that.symbols)
                && Objects.equals(physicalSymbols, that.physicalSymbols)
                && Objects.equals(types, that.types)
                && Objects.equals(compat, that.compat)
                && Arrays.equals(typeNames, that.typeNames)
                && Arrays.equals(ktNumLevels, that.ktNumLevels)
                && Arrays.equals(ktLevelNames, that.ktLevelNames)
                && Arrays.equals(indicatorNameAtoms, that.indicatorNameAtoms)
                && Arrays.equals(virtualModNameAtoms, that.virtualModNameAtoms)
                && Arrays.equals(groupNameAtoms, that.groupNameAtoms)
                && Arrays.equals(keyNames, that.keyNames)
                && Arrays.equals(keyAliases, that.keyAliases)
                && Arrays.equals(radioGroups, that.radioGroups);
    }

    @Override
    public int hashCode() {
        // Missing parts hash as 0 through Objects.hashCode and Arrays.hashCode. The fields are
        // folded in the order that equals compares them.
        int result = 0;
        result = 31 * result + which.hashCode();
        result = 31 * result + minKeyCode.hashCode();
        result = 31 * result + maxKeyCode.hashCode();
        result = 31 * result + nTypes;
        result = 31 * result + groups.hashCode();
        result = 31 * result + virtualMods.hashCode();
        result = 31 * result + firstKey.hashCode();
        result = 31 * result + nKeys;
        result = 31 * result + indicators;
        result = 31 * result + nRadioGroups;
        result = 31 * result + nKeyAliases;
        result = 31 * result + nKTLevels;
        result = 31 * result + Objects.hashCode(keycodes);
        result = 31 * result + Objects.hashCode(geometry);
        result = 31 * result + Objects.hashCode(symbols);
        result = 31 * result + Objects.hashCode(physicalSymbols);
        result = 31 * result + Objects.hashCode(types);
        result = 31 * result + Objects.hashCode(compat);
        result = 31 * result + Arrays.hashCode(typeNames);
        result = 31 * result + Arrays.hashCode(ktNumLevels);
        result = 31 * result + Arrays.hashCode(ktLevelNames);
        result = 31 * result + Arrays.hashCode(indicatorNameAtoms);
        result = 31 * result + Arrays.hashCode(virtualModNameAtoms);
        result = 31 * result + Arrays.hashCode(groupNameAtoms);
        result = 31 * result + Arrays.hashCode(keyNames);
        result = 31 * result + Arrays.hashCode(keyAliases);
        result = 31 * result + Arrays.hashCode(radioGroups);
        return result;
    }
}
