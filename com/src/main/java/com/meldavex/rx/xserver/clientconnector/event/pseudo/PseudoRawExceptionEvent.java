/*
 * Reports a session-server failure to a client, tied to the request by the inherited sequence
 * number. The send-event flag is fixed false, matching the annotation, while client index and
 * sequence stay in the layout. The whole exception text is one string; it is printed under the
 * label exception and included in equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports that something went wrong in the session server while handling a client's request. The
 * text (message and trace) travels serialized.
 */
@EventProtocol(value = EventCode.Exception, hasSendEvent = false)
public class PseudoRawExceptionEvent extends RawEventWithSequence
{
    @NotNull
    public final String exceptionString;

    public PseudoRawExceptionEvent(int clientIndex, long sequenceNumber, @NotNull String exceptionString)
    {
        super(clientIndex, EventCode.Exception, false, sequenceNumber);
        this.exceptionString = exceptionString;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        t.string("exception", exceptionString);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PseudoRawExceptionEvent that = (PseudoRawExceptionEvent) o;

        // exceptionString is @NotNull, so it is compared directly rather than through
        // Objects.equals.
        return exceptionString.equals(that.exceptionString);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + exceptionString.hashCode();
        return result;
    }
}
