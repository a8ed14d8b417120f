/*
 * Holds the data of an XKB keyboard map. It has the keycode range, a set of the parts sent, a
 * first key and counts for each part, and then the data of each part. Each array is sized by an
 * annotation expression over the count and mask fields of the same object, so a count and its
 * array have to be changed together. The constructor stores every argument as given, without
 * checks. equals and hashCode cover every field, while toString prints only a summary.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keyboard map of an XKB keyboard as GetMap reports it: the ranges sent and, for each part, its data.
 */
@DataTypeProtocol
public class XKBMap implements Serializable {
    @NotNull public final RawKEYCODE minKeyCode;
    @NotNull public final RawKEYCODE maxKeyCode;
    /**
     * equals and hashCode compare present, but no array length below depends on it; the count
     * fields alone set how many entries each array holds.
     */
    @NotNull public final RawSETofMapPart present;
    /**
     * For each part, the first field gives where the range starts and the n and total fields give
     * counts. The arrays below are sized by the n counts for types and key symbols, and by the
     * total counts for behaviors, explicit components and both modifier maps.
     */
    @CARD8 public final int firstType;
    @CARD8 public final int nTypes;
    @CARD8 public final int totalTypes;
    @NotNull public final RawKEYCODE firstKeySym;
    @CARD16 public final int totalSyms;
    @CARD8 public final int nKeySyms;
    @NotNull public final RawKEYCODE firstKeyAct;
    @CARD16 public final int totalActs;
    @CARD8 public final int nKeyActs;
    @NotNull public final RawKEYCODE firstKeyBehavior;
    @CARD8 public final int nKeyBehaviors;
    @CARD8 public final int totalKeyBehaviors;
    @NotNull public final RawKEYCODE firstKeyExplicit;
    @CARD8 public final int nKeyExplicit;
    @CARD8 public final int totalKeyExplicit;
    @NotNull public final RawKEYCODE firstModMapKey;
    @CARD8 public final int nModMapKeys;
    @CARD8 public final int totalModMapKeys;
    @NotNull public final RawKEYCODE firstVModMapKey;
    @CARD8 public final int nVModMapKeys;
    @CARD8 public final int totalVModMapKeys;
    @NotNull public final RawV_MOD_MASK virtualMods;
    /**
     * Holds one key type per nTypes. totalTypes does not size this array.
     */
    @OBJECT_ARRAY("that.nTypes") @NotNull public final XKBKeyType[] types;
    @OBJECT_ARRAY("that.nKeySyms") @NotNull public final RawKEY_SYM_MAP[] keySyms;
    /**
     * This field is a single object, not an array, so the action data comes from its own fields.
     * No annotation in this class reads nKeyActs or totalActs.
     */
    @NotNull public final XKBKeyActionBlock keyActionBlock;
    /**
     * The length comes from totalKeyBehaviors, not nKeyBehaviors. With nKeyBehaviors 10 and
     * totalKeyBehaviors 3, the array holds three behaviors.
     */
    @OBJECT_ARRAY("that.totalKeyBehaviors") @NotNull public final XKBKeyBehavior[] keyBehaviors;
    /**
     * Holds one entry per bit set in the virtual modifier mask. A mask of 0b1010 has two bits set,
     * so two RawKEY_MASK values are held.
     */
    @OBJECT_ARRAY("Integer.bitCount(that.virtualMods.getValue())") @NotNull public final RawKEY_MASK[] virtualModBits;
    /**
     * Stored flat as CARD8 values, two per explicit entry. A totalKeyExplicit of 4 gives an int
     * array of length 8, with each value from 0 to 255.
     */
    @OBJECT_ARRAY(value = "that.totalKeyExplicit * 2", rawType = WireTypeEnum.CARD8) @NotNull public final int[] explicits;
    /**
     * totalModMapKeys sizes this array, and totalVModMapKeys sizes virtualModifiers below.
     */
    @OBJECT_ARRAY("that.totalModMapKeys") @NotNull public final RawXKBKeyModMap[] modifiers;
    @OBJECT_ARRAY("that.totalVModMapKeys") @NotNull public final RawXKBVirtualModMap[] virtualModifiers;

    public XKBMap(@NotNull RawKEYCODE minKeyCode, @NotNull RawKEYCODE maxKeyCode, @NotNull RawSETofMapPart present, int firstType, int nTypes, int totalTypes, @NotNull RawKEYCODE firstKeySym, int totalSyms, int nKeySyms, @NotNull RawKEYCODE firstKeyAct, int totalActs, int nKeyActs, @NotNull RawKEYCODE firstKeyBehavior, int nKeyBehaviors, int totalKeyBehaviors, @NotNull RawKEYCODE firstKeyExplicit, int nKeyExplicit, int totalKeyExplicit, @NotNull RawKEYCODE firstModMapKey, int nModMapKeys, int totalModMapKeys, @NotNull RawKEYCODE firstVModMapKey, int nVModMapKeys, int totalVModMapKeys, @NotNull RawV_MOD_MASK virtualMods, @NotNull XKBKeyType[] types, @NotNull RawKEY_SYM_MAP[] keySyms, @NotNull XKBKeyActionBlock keyActionBlock, @NotNull XKBKeyBehavior[] keyBehaviors, @NotNull RawKEY_MASK[] virtualModBits, @NotNull int[] explicits, @NotNull RawXKBKeyModMap[] modifiers, @NotNull RawXKBVirtualModMap[] virtualModifiers) {
        this.minKeyCode = minKeyCode;
        this.maxKeyCode = maxKeyCode;
        this.present = present;
        this.firstType = firstType;
        this.nTypes = nTypes;
        this.totalTypes = totalTypes;
        this.firstKeySym = firstKeySym;
        this.totalSyms = totalSyms;
        this.nKeySyms = nKeySyms;
        this.firstKeyAct = firstKeyAct;
        this.totalActs = totalActs;
        this.nKeyActs = nKeyActs;
        this.firstKeyBehavior = firstKeyBehavior;
        this.nKeyBehaviors = nKeyBehaviors;
        this.totalKeyBehaviors = totalKeyBehaviors;
        this.firstKeyExplicit = firstKeyExplicit;
        this.nKeyExplicit = nKeyExplicit;
        this.totalKeyExplicit = totalKeyExplicit;
        this.firstModMapKey = firstModMapKey;
        this.nModMapKeys = nModMapKeys;
        this.totalModMapKeys = totalModMapKeys;
        this.firstVModMapKey = firstVModMapKey;
        this.nVModMapKeys = nVModMapKeys;
        this.totalVModMapKeys = totalVModMapKeys;
        this.virtualMods = virtualMods;
        this.types = types;
        this.keySyms = keySyms;
        this.keyActionBlock = keyActionBlock;
        this.keyBehaviors = keyBehaviors;
        this.virtualModBits = virtualModBits;
        this.explicits = explicits;
        this.modifiers = modifiers;
        this.virtualModifiers = virtualModifiers;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "map");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // The counts, present, the virtual modifier data, explicits and both modifier maps are
        // left out. Two maps that print the same can therefore still be unequal.
        return "keycodes " + minKeyCode + "-" + maxKeyCode + ", types " + Arrays.toString(types) + ", syms " + Arrays.toString(keySyms) + ", actions " + keyActionBlock + ", behaviors " + Arrays.toString(keyBehaviors);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBMap that = (XKBMap) o;

        // Compares object fields with equals and arrays by content. Every field takes part, so a
        // differing count alone makes two maps unequal even when all arrays match.
        return minKeyCode.equals(that.minKeyCode)
                && maxKeyCode.equals(that.maxKeyCode)
                && present.equals(that.present)
                && firstType == that.firstType
                && nTypes == that.nTypes
                && totalTypes == that.totalTypes
                && firstKeySym.equals(that.firstKeySym)
                && totalSyms == that.totalSyms
                && nKeySyms == that.nKeySyms
                && firstKeyAct.equals(that.firstKeyAct)
                && totalActs == that.totalActs
                && nKeyActs == that.nKeyActs
                && firstKeyBehavior.equals(that.firstKeyBehavior)
                && nKeyBehaviors == that.nKeyBehaviors
                && totalKeyBehaviors == that.totalKeyBehaviors
                && firstKeyExplicit.equals(that.firstKeyExplicit)
                && nKeyExplicit == that.nKeyExplicit
                && totalKeyExplicit == that.totalKeyExplicit
                && firstModMapKey.equals(that.firstModMapKey)
                && nModMapKeys == that.nModMapKeys
                && totalModMapKeys == that.totalModMapKeys
                && firstVModMapKey.equals(that.firstVModMapKey)
                && nVModMapKeys == that.nVModMapKeys
                && totalVModMapKeys == that.totalVModMapKeys
                && virtualMods.equals(that.virtualMods)
                && Arrays.equals(types, that.types)
                && Arrays.equals(keySyms, that.keySyms)
                && keyActionBlock.equals(that.keyActionBlock)
                && Arrays.equals(keyBehaviors, that.keyBehaviors)
                && Arrays.equals(virtualModBits, that.virtualModBits)
                && Arrays.equals(explicits, that.explicits)
                && Arrays.equals(modifiers, that.modifiers)
                && Arrays.equals(virtualModifiers, that.virtualModifiers);
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order that equals compares them, multiplying by 31 at each
        // step, so equal maps always hash alike. Arrays.hashCode hashes each array by its
        // elements.
        int result = 0;
        result = 31 * result + minKeyCode.hashCode();
        result = 31 * result + maxKeyCode.hashCode();
        result = 31 * result + present.hashCode();
        result = 31 * result + firstType;
        result = 31 * result + nTypes;
        result = 31 * result + totalTypes;
        result = 31 * result + firstKeySym.hashCode();
        result = 31 * result + totalSyms;
        result = 31 * result + nKeySyms;
        result = 31 * result + firstKeyAct.hashCode();
        result = 31 * result + totalActs;
        result = 31 * result + nKeyActs;
        result = 31 * result + firstKeyBehavior.hashCode();
        result = 31 * result + nKeyBehaviors;
        result = 31 * result + totalKeyBehaviors;
        result = 31 * result + firstKeyExplicit.hashCode();
        result = 31 * result + nKeyExplicit;
        result = 31 * result + totalKeyExplicit;
        result = 31 * result + firstModMapKey.hashCode();
        result = 31 * result + nModMapKeys;
        result = 31 * result + totalModMapKeys;
        result = 31 * result + firstVModMapKey.hashCode();
        result = 31 * result + nVModMapKeys;
        result = 31 * result + totalVModMapKeys;
        result = 31 * result + virtualMods.hashCode();
        result = 31 * result + Arrays.hashCode(types);
        result = 31 * result + Arrays.hashCode(keySyms);
        result = 31 * result + keyActionBlock.hashCode();
        result = 31 * result + Arrays.hashCode(keyBehaviors);
        result = 31 * result + Arrays.hashCode(virtualModBits);
        result = 31 * result + Arrays.hashCode(explicits);
        result = 31 * result + Arrays.hashCode(modifiers);
        result = 31 * result + Arrays.hashCode(virtualModifiers);
        return result;
    }
}
