/*
 * Holds a keyboard-state notification made of many modifier masks, group values, the
 * pointer-button set, a changed-part set and the keycode and request that caused it. debugString,
 * equals and hashCode each walk all nineteen fields in declaration order. Int fields are handled
 * inline; RawKEY_MASK, RawSETofKEY_MASK, RawSETofStatePart and RawKEYCODE fields are delegated to
 * their own methods. Equality and hashing are only consistent if those types keep their own equals
 * and hashCode in agreement.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofStatePart;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when the keyboard state (modifiers, groups, pointer buttons)
 * changed. It is carried inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbStateNotifyEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nine fields of this class are RawKEY_MASK objects. The constructor takes them in a row with
     * ints in between, so their positions must match this declaration order.
     */
    @NotNull
    public final RawKEY_MASK mods;

    @NotNull
    public final RawKEY_MASK baseMods;

    @NotNull
    public final RawKEY_MASK latchedMods;

    @NotNull
    public final RawKEY_MASK lockedMods;

    @CARD8
    public final int group;

    /**
     * INT16 is signed, so this field and latchedGroup may legitimately be negative, for example
     * -1. The int holds the sign, and equality and hashing treat it like any other value.
     */
    @INT16
    public final int baseGroup;

    @INT16
    public final int latchedGroup;

    /**
     * Unlike baseGroup and latchedGroup, this is an unsigned byte, so group and lockedGroup range
     * over 0 to 255 while the other two group fields carry a sign.
     */
    @CARD8
    public final int lockedGroup;

    @NotNull
    public final RawKEY_MASK compatState;

    @NotNull
    public final RawKEY_MASK grabMods;

    @NotNull
    public final RawKEY_MASK compatGrabMods;

    @NotNull
    public final RawKEY_MASK lookupMods;

    @NotNull
    public final RawKEY_MASK compatLookupMods;

    /**
     * The only object field whose debugString is called without a label, so it chooses its own
     * name in the dump.
     */
    @NotNull
    public final RawSETofKEY_MASK ptrBtnState;

    @NotNull
    public final RawSETofStatePart changed;

    @NotNull
    public final RawKEYCODE keycode;

    @CARD8
    public final int eventType;

    @CARD8
    public final int requestMajor;

    @CARD8
    public final int requestMinor;

    /**
     * Takes nineteen arguments, including runs of same-typed RawKEY_MASK values, so reordering two
     * masks compiles and silently swaps them. No null check is made, even though equals, hashCode
     * and debugString dereference every object field.
     */
    public RawXkbStateNotifyEvent(@NotNull RawKEY_MASK mods, @NotNull RawKEY_MASK baseMods, @NotNull RawKEY_MASK latchedMods, @NotNull RawKEY_MASK lockedMods, int group, int baseGroup, int latchedGroup, int lockedGroup, @NotNull RawKEY_MASK compatState, @NotNull RawKEY_MASK grabMods, @NotNull RawKEY_MASK compatGrabMods, @NotNull RawKEY_MASK lookupMods, @NotNull RawKEY_MASK compatLookupMods, @NotNull RawSETofKEY_MASK ptrBtnState, @NotNull RawSETofStatePart changed, @NotNull RawKEYCODE keycode, int eventType, int requestMajor, int requestMinor) {
        this.mods = mods;
        this.baseMods = baseMods;
        this.latchedMods = latchedMods;
        this.lockedMods = lockedMods;
        this.group = group;
        this.baseGroup = baseGroup;
        this.latchedGroup = latchedGroup;
        this.lockedGroup = lockedGroup;
        this.compatState = compatState;
        this.grabMods = grabMods;
        this.compatGrabMods = compatGrabMods;
        this.lookupMods = lookupMods;
        this.compatLookupMods = compatLookupMods;
        this.ptrBtnState = ptrBtnState;
        this.changed = changed;
        this.keycode = keycode;
        this.eventType = eventType;
        this.requestMajor = requestMajor;
        this.requestMinor = requestMinor;
    }

    /**
     * Follows declaration order, with ints written as decimals and objects writing themselves
     * under a hyphenated label; ptrBtnState is the exception noted above.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        mods.debugString(t, "mods");
        baseMods.debugString(t, "base-mods");
        latchedMods.debugString(t, "latched-mods");
        lockedMods.debugString(t, "locked-mods");
        t.decimal("group", group);
        t.decimal("base-group", baseGroup);
        t.decimal("latched-group", latchedGroup);
        t.decimal("locked-group", lockedGroup);
        compatState.debugString(t, "compat-state");
        grabMods.debugString(t, "grab-mods");
        compatGrabMods.debugString(t, "compat-grab-mods");
        lookupMods.debugString(t, "lookup-mods");
        compatLookupMods.debugString(t, "compat-lookup-mods");
        ptrBtnState.debugString(t);
        changed.debugString(t, "changed");
        keycode.debugString(t, "keycode");
        t.decimal("event-type", eventType);
        t.decimal("request-major", requestMajor);
        t.decimal("request-minor", requestMinor);
    }

    /**
     * The getClass test rules out subclasses before the cast. The remaining chain compares objects
     * with equals and ints with ==, stopping at the first mismatch.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbStateNotifyEvent that = (RawXkbStateNotifyEvent) o;

        return mods.equals(that.mods)
                && baseMods.equals(that.baseMods)
                && latchedMods.equals(that.latchedMods)
                && lockedMods.equals(that.lockedMods)
                && group == that.group
                && baseGroup == that.baseGroup
                && latchedGroup == that.latchedGroup
                && lockedGroup == that.lockedGroup
                && compatState.equals(that.compatState)
                && grabMods.equals(that.grabMods)
                && compatGrabMods.equals(that.compatGrabMods)
                && lookupMods.equals(that.lookupMods)
                && compatLookupMods.equals(that.compatLookupMods)
                && ptrBtnState.equals(that.ptrBtnState)
                && changed.equals(that.changed)
                && keycode.equals(that.keycode)
                && eventType == that.eventType
                && requestMajor == that.requestMajor
                && requestMinor == that.requestMinor;
    }

    /**
     * Combines the same nineteen fields as equals, in the same order, beginning at 0, so equal
     * states hash equally. Any overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + mods.hashCode();
        result = 31 * result + baseMods.hashCode();
        result = 31 * result + latchedMods.hashCode();
        result = 31 * result + lockedMods.hashCode();
        result = 31 * result + group;
        result = 31 * result + baseGroup;
        result = 31 * result + latchedGroup;
        result = 31 * result + lockedGroup;
        result = 31 * result + compatState.hashCode();
        result = 31 * result + grabMods.hashCode();
        result = 31 * result + compatGrabMods.hashCode();
        result = 31 * result + lookupMods.hashCode();
        result = 31 * result + compatLookupMods.hashCode();
        result = 31 * result + ptrBtnState.hashCode();
        result = 31 * result + changed.hashCode();
        result = 31 * result + keycode.hashCode();
        result = 31 * result + eventType;
        result = 31 * result + requestMajor;
        result = 31 * result + requestMinor;
        return result;
    }
}
