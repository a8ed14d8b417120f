/*
 * Holds a names-change notification as twelve immutable ints, from single bytes up to one 32-bit
 * word. debugString, equals and hashCode each cover every field in declaration order with no
 * delegation, so the object's behaviour rests only on these values.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when keyboard names (types, levels, groups, virtual modifiers,
 * keys, indicators) changed. It is carried inside a {@link RawXkbEvent}, whose xkbType selects
 * it.
 */
@DataTypeProtocol
public class RawXkbNamesNotifyEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The changed fields, such as this one, changedGroupNames, changedVirtualMods and
     * changedIndicators, are stored as whole ints and never split into bits here. Any bit
     * interpretation happens in the reader.
     */
    @CARD16
    public final int changed;

    @CARD8
    public final int firstType;

    @CARD8
    public final int nTypes;

    @CARD8
    public final int firstLevelName;

    @CARD8
    public final int nLevelNames;

    @CARD8
    public final int nRadioGroups;

    @CARD8
    public final int nAliases;

    /**
     * Only a CARD8 on the wire, so a value outside 0 to 255 would have to come from the caller,
     * since the constructor does not mask it.
     */
    @CARD8
    public final int changedGroupNames;

    @CARD16
    public final int changedVirtualMods;

    @CARD8
    public final int firstKey;

    @CARD8
    public final int nKeys;

    /**
     * A CARD32 with its high bit set reads as a negative int. equals and hashCode are unaffected,
     * because they use the bits as stored.
     */
    @CARD32
    public final int changedIndicators;

    /**
     * The twelve int parameters follow field order exactly. Because all share one type, any
     * transposition compiles silently and shows up only as wrong values in the dump or in
     * equality.
     */
    public RawXkbNamesNotifyEvent(int changed, int firstType, int nTypes, int firstLevelName, int nLevelNames, int nRadioGroups, int nAliases, int changedGroupNames, int changedVirtualMods, int firstKey, int nKeys, int changedIndicators) {
        this.changed = changed;
        this.firstType = firstType;
        this.nTypes = nTypes;
        this.firstLevelName = firstLevelName;
        this.nLevelNames = nLevelNames;
        this.nRadioGroups = nRadioGroups;
        this.nAliases = nAliases;
        this.changedGroupNames = changedGroupNames;
        this.changedVirtualMods = changedVirtualMods;
        this.firstKey = firstKey;
        this.nKeys = nKeys;
        this.changedIndicators = changedIndicators;
    }

    /**
     * Dumps every field as a decimal with a hyphenated label. Bit-set fields such as changed
     * therefore appear as plain numbers, not as named bits.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("changed", changed);
        t.decimal("first-type", firstType);
        t.decimal("n-types", nTypes);
        t.decimal("first-level-name", firstLevelName);
        t.decimal("n-level-names", nLevelNames);
        t.decimal("n-radio-groups", nRadioGroups);
        t.decimal("n-aliases", nAliases);
        t.decimal("changed-group-names", changedGroupNames);
        t.decimal("changed-virtual-mods", changedVirtualMods);
        t.decimal("first-key", firstKey);
        t.decimal("n-keys", nKeys);
        t.decimal("changed-indicators", changedIndicators);
    }

    /**
     * Excludes subclasses through getClass and compares all twelve ints. Two events are equal
     * exactly when every field matches.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbNamesNotifyEvent that = (RawXkbNamesNotifyEvent) o;

        return changed == that.changed
                && firstType == that.firstType
                && nTypes == that.nTypes
                && firstLevelName == that.firstLevelName
                && nLevelNames == that.nLevelNames
                && nRadioGroups == that.nRadioGroups
                && nAliases == that.nAliases
                && changedGroupNames == that.changedGroupNames
                && changedVirtualMods == that.changedVirtualMods
                && firstKey == that.firstKey
                && nKeys == that.nKeys
                && changedIndicators == that.changedIndicators;
    }

    /**
     * Uses the same twelve fields as equals, in the same order, starting from 0. For example,
     * changed 1 followed by eleven zero fields yields 31 raised to the eleventh power, wrapped to
     * int.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + changed;
        result = 31 * result + firstType;
        result = 31 * result + nTypes;
        result = 31 * result + firstLevelName;
        result = 31 * result + nLevelNames;
        result = 31 * result + nRadioGroups;
        result = 31 * result + nAliases;
        result = 31 * result + changedGroupNames;
        result = 31 * result + changedVirtualMods;
        result = 31 * result + firstKey;
        result = 31 * result + nKeys;
        result = 31 * result + changedIndicators;
        return result;
    }
}
