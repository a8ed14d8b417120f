/*
 * Holds a decoded UngrabKeyboard request whose only body field is the release time, and hands
 * itself to the server-side UngrabKeyboardRequest. hasTime returns true to mark that the request
 * carries a timestamp, which tracing, equality and hashing all include.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UngrabKeyboardRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUngrabKeyboardRequest extends RawRequest
{

    public final @NotNull RawTIMESTAMP ungrabTime;

    public RawUngrabKeyboardRequest(int clientIndex, long sequenceNumber,
                                    @NotNull RawTIMESTAMP ungrabTime)
    {
        super(clientIndex, sequenceNumber, OpCode.UNGRAB_KEYBOARD);
        this.ungrabTime = ungrabTime;
    }


    @Override
    public @NotNull UngrabKeyboardRequest createRealRequest(Client client)
    {
        return new UngrabKeyboardRequest(client, this);
    }

    @Override
    protected void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        ungrabTime.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean hasTime()
    {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawUngrabKeyboardRequest that = (RawUngrabKeyboardRequest) o;
        return ungrabTime.equals(that.ungrabTime);
    }

    @Override
    public int hashCode()
    {
        // Mixes the base hash with the timestamp's hash by the factor 31, covering exactly the
        // fields equals compares.
        int result = super.hashCode();
        result = 31 * result + ungrabTime.hashCode();
        return result;
    }
}
