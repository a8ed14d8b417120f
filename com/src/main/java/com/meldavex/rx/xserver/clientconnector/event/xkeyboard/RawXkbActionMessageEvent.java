/*
 * Serializable value holding the action-message body of an XKEYBOARD event: a keycode, four small
 * CARD8 numbers and a raw message byte array. debugString prints the fields in declaration order.
 * equals and hashCode cover the same six fields in that same order, and the array is compared by
 * content.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when a key bound to a message action was pressed or released.
 * It is carried inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbActionMessageEvent implements Serializable {
    /**
     * The id Java serialization matches when reading a stored form back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Required non-null: debugString, equals and hashCode dereference it without a check.
     */
    @NotNull
    public final RawKEYCODE keycode;

    /**
     * CARD8 values are held in ints; the code does not check their range.
     */
    @CARD8
    public final int press;

    @CARD8
    public final int keyEventFollows;

    @CARD8
    public final int mods;

    @CARD8
    public final int group;

    /**
     * Kept as the caller's array reference, so writes made after construction change equality and
     * hash. It is printed through t.array.
     */
    @NotNull
    public final byte[] message;

    public RawXkbActionMessageEvent(@NotNull RawKEYCODE keycode, int press, int keyEventFollows, int mods, int group, @NotNull byte[] message) {
        this.keycode = keycode;
        this.press = press;
        this.keyEventFollows = keyEventFollows;
        this.mods = mods;
        this.group = group;
        this.message = message;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        keycode.debugString(t, "keycode");
        t.decimal("press", press);
        t.decimal("key-event-follows", keyEventFollows);
        t.decimal("mods", mods);
        t.decimal("group", group);
        t.array("message", message);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbActionMessageEvent that = (RawXkbActionMessageEvent) o;

        return keycode.equals(that.keycode)
                && press == that.press
                && keyEventFollows == that.keyEventFollows
                && mods == that.mods
                && group == that.group
                && Arrays.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        // No base class contributes, so the hash starts at 0. With keycode hash k and all ints 0,
        // the first five steps give k·31^4, and the message content hash is folded in last.
        int result = 0;
        result = 31 * result + keycode.hashCode();
        result = 31 * result + press;
        result = 31 * result + keyEventFollows;
        result = 31 * result + mods;
        result = 31 * result + group;
        result = 31 * result + Arrays.hashCode(message);
        return result;
    }
}
