/*
 * Wraps an X clipboard string as a pseudo input event in the older layout. The string is the whole
 * body, and no client index, sequence number or send-event flag is sent. Besides logging and
 * equality, createRealRawRequest turns the event into the matching request object and hands it the
 * same string. The string is also the only field added to the base class's equality and hash.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_4_1_61;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event carries X clipboard data. In this layout the string travels serialized, so it needs
 * no separate length field.
 */
@Historical
@EventProtocol(value = EventCode.RawSetXClipboardData, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawSetXClipboardDataEvent_4_1_61 extends PseudoRawInputEvent
{
    /**
     * The x clipboard string data
     */
    @NotNull
    public final String clipboardString;

    public PseudoRawSetXClipboardDataEvent_4_1_61(@NotNull String clipboardString)
    {
        super(EventCode.RawSetXClipboardData);
        this.clipboardString = clipboardString;
    }

    @Override protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        // The logged length is the Java char count of the string, not the byte count of any
        // encoding, so it can differ from the size on the wire.
        t.decimal("length", clipboardString.length());
        t.string("data", clipboardString);
    }

    @Override public RawRequest createRealRawRequest()
    {
        // Each call builds a new request object. It receives the same immutable string instance,
        // so the event and the request always agree on the data.
        return new RawSetXClipboardDataRequest_4_1_61(clipboardString);
    }

    @Override public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        PseudoRawSetXClipboardDataEvent_4_1_61 that = (PseudoRawSetXClipboardDataEvent_4_1_61) o;

        // The field is declared @NotNull, so equals is called on it directly without a null check.
        return clipboardString.equals(that.clipboardString);
    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + clipboardString.hashCode();
        return result;
    }
}
