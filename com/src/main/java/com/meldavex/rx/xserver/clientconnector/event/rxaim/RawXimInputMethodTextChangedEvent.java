/*
 * Sends one client the input method's text state. It carries a flag for whether any text was sent,
 * the committed and composed strings with their lengths, the caret index and one feedback value
 * per composed character. Every field is fixed at construction. The constructor stores the lengths
 * as given and does not check them against the strings or the attribute array. Debug output,
 * equality and hashing all walk the fields in declaration order, and the attribute array is
 * compared and hashed by content through Arrays.
 */
package com.meldavex.rx.xserver.clientconnector.event.rxaim;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input method event: the committed and composed (uncommitted) text changed. nullText is nonzero
 * when the input method sent no text at all; uncommittedTextAttrs holds one feedback value per
 * composed character. The two strings travel serialized.
 */
@EventProtocol(value = EventCode.XIM_InputMethodTextChanged, hasSendEvent = false)
public class RawXimInputMethodTextChangedEvent extends RawEventWithSequence {

    /**
     * Held as the raw int, not a Java boolean, so equals treats 1 and 2 as different even though
     * both are nonzero.
     */
    @ENUM(XBoolean.class)
    public final int nullText;

    /**
     * A CARD32 held in a signed int, so a length of 2^31 or more reads as a negative number in
     * Java.
     */
    @CARD32
    public final int committedTextLength;

    @CARD32
    public final int uncommittedTextLength;

    @CARD32
    public final int caretInsertionIndex;

    /**
     * The array is stored as passed, not copied. A caller that changes it afterwards changes this
     * event's equality and hash.
     */
    @NotNull
    public final int[] uncommittedTextAttrs;

    @NotNull
    public final String committedText;

    @NotNull
    public final String uncommittedText;

    public RawXimInputMethodTextChangedEvent(int clientIndex, long sequenceNumber, int nullText, int committedTextLength, int uncommittedTextLength,
                                             int caretInsertionIndex, @NotNull int[] uncommittedTextAttrs, @NotNull String committedText, @NotNull String uncommittedText) {
        // The send-event flag is fixed at false here, matching hasSendEvent = false in the
        // protocol annotation.
        super(clientIndex, EventCode.XIM_InputMethodTextChanged, false, sequenceNumber);
        this.nullText = nullText;
        this.committedTextLength = committedTextLength;
        this.uncommittedTextLength = uncommittedTextLength;
        this.caretInsertionIndex = caretInsertionIndex;
        this.uncommittedTextAttrs = uncommittedTextAttrs;
        this.committedText = committedText;
        this.uncommittedText = uncommittedText;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("null-text", nullText, XBoolean.class);
        t.decimal("committed-text-length", committedTextLength);
        t.decimal("uncommitted-text-length", uncommittedTextLength);
        t.decimal("caret-insertion-index", caretInsertionIndex);
        t.array("uncommitted-text-attrs", uncommittedTextAttrs);
        t.string("committed-text", committedText);
        t.string("uncommitted-text", uncommittedText);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXimInputMethodTextChangedEvent that = (RawXimInputMethodTextChangedEvent) o;

        // The int fields are compared first, then the array by content, then both strings by
        // equals; all three references are declared @NotNull.
        return nullText == that.nullText
                && committedTextLength == that.committedTextLength
                && uncommittedTextLength == that.uncommittedTextLength
                && caretInsertionIndex == that.caretInsertionIndex
                && Arrays.equals(uncommittedTextAttrs, that.uncommittedTextAttrs)
                && committedText.equals(that.committedText)
                && uncommittedText.equals(that.uncommittedText);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nullText;
        result = 31 * result + committedTextLength;
        result = 31 * result + uncommittedTextLength;
        result = 31 * result + caretInsertionIndex;
        // Arrays.hashCode hashes by content to match the Arrays.equals used in equals; the array's
        // own hashCode would depend on identity instead.
        result = 31 * result + Arrays.hashCode(uncommittedTextAttrs);
        result = 31 * result + committedText.hashCode();
        result = 31 * result + uncommittedText.hashCode();
        return result;
    }
}
