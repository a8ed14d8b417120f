/*
 * Holds a keymap-change notification as nineteen immutable fields. Single-byte counts are held as
 * ints, and the changed part set and several keycodes are held as objects. debugString, equals and
 * hashCode each walk every field in declaration order. Ints are handled directly and the object
 * fields are delegated to their own debugString, equals and hashCode. The results therefore depend
 * on RawSETofMapPart and RawKEYCODE keeping their equals and hashCode consistent with each other.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when parts of the keyboard mapping changed. It is carried
 * inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbMapNotifyEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    @CARD8
    public final int ptrBtnActions;

    /**
     * Must be non-null: equals, hashCode and debugString all call methods on it with no null
     * check, so a null stored here surfaces later as a NullPointerException.
     */
    @NotNull
    public final RawSETofMapPart changed;

    /**
     * Held as a RawKEYCODE object rather than an int, so it is compared with equals, not ==, in
     * equals below.
     */
    @NotNull
    public final RawKEYCODE minKeyCode;

    @NotNull
    public final RawKEYCODE maxKeyCode;

    @CARD8
    public final int firstType;

    @CARD8
    public final int nTypes;

    /**
     * Each first-key field here is a RawKEYCODE object, while its following n-count is a plain
     * CARD8 int. The debug dump prints them through different paths.
     */
    @NotNull
    public final RawKEYCODE firstKeySym;

    @CARD8
    public final int nKeySyms;

    @NotNull
    public final RawKEYCODE firstKeyAct;

    @CARD8
    public final int nKeyActs;

    @NotNull
    public final RawKEYCODE firstKeyBehavior;

    @CARD8
    public final int nKeyBehaviors;

    @NotNull
    public final RawKEYCODE firstKeyExplicit;

    @CARD8
    public final int nKeyExplicit;

    @NotNull
    public final RawKEYCODE firstModMapKey;

    @CARD8
    public final int nModMapKeys;

    @NotNull
    public final RawKEYCODE firstVModMapKey;

    @CARD8
    public final int nVModMapKeys;

    @CARD16
    public final int virtualMods;

    public RawXkbMapNotifyEvent(int ptrBtnActions, @NotNull RawSETofMapPart changed, @NotNull RawKEYCODE minKeyCode, @NotNull RawKEYCODE maxKeyCode, int firstType, int nTypes, @NotNull RawKEYCODE firstKeySym, int nKeySyms, @NotNull RawKEYCODE firstKeyAct, int nKeyActs, @NotNull RawKEYCODE firstKeyBehavior, int nKeyBehaviors, @NotNull RawKEYCODE firstKeyExplicit, int nKeyExplicit, @NotNull RawKEYCODE firstModMapKey, int nModMapKeys, @NotNull RawKEYCODE firstVModMapKey, int nVModMapKeys, int virtualMods) {
        this.ptrBtnActions = ptrBtnActions;
        this.changed = changed;
        this.minKeyCode = minKeyCode;
        this.maxKeyCode = maxKeyCode;
        this.firstType = firstType;
        this.nTypes = nTypes;
        this.firstKeySym = firstKeySym;
        this.nKeySyms = nKeySyms;
        this.firstKeyAct = firstKeyAct;
        this.nKeyActs = nKeyActs;
        this.firstKeyBehavior = firstKeyBehavior;
        this.nKeyBehaviors = nKeyBehaviors;
        this.firstKeyExplicit = firstKeyExplicit;
        this.nKeyExplicit = nKeyExplicit;
        this.firstModMapKey = firstModMapKey;
        this.nModMapKeys = nModMapKeys;
        this.firstVModMapKey = firstVModMapKey;
        this.nVModMapKeys = nVModMapKeys;
        this.virtualMods = virtualMods;
    }

    /**
     * Ints are written with t.decimal. Object fields write themselves through their own
     * debugString, given the builder and a hyphenated label, so their formatting is decided by
     * those types.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("ptr-btn-actions", ptrBtnActions);
        changed.debugString(t, "changed");
        minKeyCode.debugString(t, "min-key-code");
        maxKeyCode.debugString(t, "max-key-code");
        t.decimal("first-type", firstType);
        t.decimal("n-types", nTypes);
        firstKeySym.debugString(t, "first-key-sym");
        t.decimal("n-key-syms", nKeySyms);
        firstKeyAct.debugString(t, "first-key-act");
        t.decimal("n-key-acts", nKeyActs);
        firstKeyBehavior.debugString(t, "first-key-behavior");
        t.decimal("n-key-behaviors", nKeyBehaviors);
        firstKeyExplicit.debugString(t, "first-key-explicit");
        t.decimal("n-key-explicit", nKeyExplicit);
        firstModMapKey.debugString(t, "first-mod-map-key");
        t.decimal("n-mod-map-keys", nModMapKeys);
        firstVModMapKey.debugString(t, "first-vmod-map-key");
        t.decimal("n-vmod-map-keys", nVModMapKeys);
        t.decimal("virtual-mods", virtualMods);
    }

    /**
     * The getClass check makes the later cast safe and excludes subclasses. The && chain stops at
     * the first differing field, so cheap int comparisons and delegated equals calls run only as
     * far as needed.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbMapNotifyEvent that = (RawXkbMapNotifyEvent) o;

        return ptrBtnActions == that.ptrBtnActions
                && changed.equals(that.changed)
                && minKeyCode.equals(that.minKeyCode)
                && maxKeyCode.equals(that.maxKeyCode)
                && firstType == that.firstType
                && nTypes == that.nTypes
                && firstKeySym.equals(that.firstKeySym)
                && nKeySyms == that.nKeySyms
                && firstKeyAct.equals(that.firstKeyAct)
                && nKeyActs == that.nKeyActs
                && firstKeyBehavior.equals(that.firstKeyBehavior)
                && nKeyBehaviors == that.nKeyBehaviors
                && firstKeyExplicit.equals(that.firstKeyExplicit)
                && nKeyExplicit == that.nKeyExplicit
                && firstModMapKey.equals(that.firstModMapKey)
                && nModMapKeys == that.nModMapKeys
                && firstVModMapKey.equals(that.firstVModMapKey)
                && nVModMapKeys == that.nVModMapKeys
                && virtualMods == that.virtualMods;
    }

    /**
     * Mixes int fields with the hashCodes of the object fields, in the same order and over the
     * same fields as equals, so equal events always hash alike. Int overflow wraps silently, which
     * is harmless for a hash.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + ptrBtnActions;
        result = 31 * result + changed.hashCode();
        result = 31 * result + minKeyCode.hashCode();
        result = 31 * result + maxKeyCode.hashCode();
        result = 31 * result + firstType;
        result = 31 * result + nTypes;
        result = 31 * result + firstKeySym.hashCode();
        result = 31 * result + nKeySyms;
        result = 31 * result + firstKeyAct.hashCode();
        result = 31 * result + nKeyActs;
        result = 31 * result + firstKeyBehavior.hashCode();
        result = 31 * result + nKeyBehaviors;
        result = 31 * result + firstKeyExplicit.hashCode();
        result = 31 * result + nKeyExplicit;
        result = 31 * result + firstModMapKey.hashCode();
        result = 31 * result + nModMapKeys;
        result = 31 * result + firstVModMapKey.hashCode();
        result = 31 * result + nVModMapKeys;
        result = 31 * result + virtualMods;
        return result;
    }
}
