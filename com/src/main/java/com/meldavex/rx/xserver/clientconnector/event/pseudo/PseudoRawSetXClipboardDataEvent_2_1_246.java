/*
 * Describes a clipboard-carrying event with two payload fields, a declared length and the text
 * itself, that are set once in the constructor and never derived from each other. The debug
 * writer, equality and hash code all read those same two fields on top of the inherited event
 * state, and the request-building hook yields null instead of a request object.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event carries X clipboard data.
 */
@Historical
@EventProtocol(value = EventCode.RawSetXClipboardData, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawSetXClipboardDataEvent_2_1_246 extends PseudoRawInputEvent
{
    /**
     * The length of {@link PseudoRawSetXClipboardDataEvent_2_1_246#clipboardString}
     */
    @CARD32
    public final int stringLength;
    /**
     * The x clipboard string data
     */
    public @STRING8("that.stringLength") final String clipboardString;

    /**
     * Constructs a new PseudoRawSetXClipboardData event
     *
     * @param stringLength the length of the clipboard string
     * @param clipboardString the clipboard string
     */
    public PseudoRawSetXClipboardDataEvent_2_1_246(int stringLength, String clipboardString)
    {
        // Passes only the event code, with no client, sequence or send-event values, in line with
        // the flags set to false in the annotation.
        super(EventCode.RawSetXClipboardData);

        // The length is stored as given and is not checked against clipboardString.length(), so
        // the two values can disagree.
        this.stringLength = stringLength;
        this.clipboardString = clipboardString;
    }

    @Override protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("length",stringLength);
        t.string("data",clipboardString);
    }

    @Override public RawRequest createRealRawRequest()
    {
        return null;
    }

    @Override public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        PseudoRawSetXClipboardDataEvent_2_1_246 that = (PseudoRawSetXClipboardDataEvent_2_1_246) o;

        // Length and text are compared separately, so two events with the same text but different
        // declared lengths are unequal.
        if (stringLength != that.stringLength)
            return false;
        if (clipboardString != null ? !clipboardString.equals(that.clipboardString) : that.clipboardString != null)
            return false;

        return true;
    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        // Example: with an inherited hash of 1, length 5 and null text, this gives 31*1+5 = 36,
        // then 31*36+0 = 1116.
        result = 31 * result + stringLength;
        result = 31 * result + (clipboardString != null ? clipboardString.hashCode() : 0);
        return result;
    }
}
