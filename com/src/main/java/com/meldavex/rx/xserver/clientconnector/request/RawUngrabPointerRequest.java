/*
 * Holds a decoded UngrabPointer request carrying only the release time, and converts it to the
 * server-side UngrabPointerRequest. It matches the keyboard variant field for field, differing
 * only in opcode and target class. hasTime flags the timestamp, which also feeds tracing, equality
 * and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UngrabPointerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUngrabPointerRequest extends RawRequest
{

    public final @NotNull RawTIMESTAMP ungrabTime;

    public RawUngrabPointerRequest(int clientIndex, long sequenceNumber,
                                   @NotNull RawTIMESTAMP ungrabTime)
    {
        super(clientIndex, sequenceNumber, OpCode.UNGRAB_POINTER);
        this.ungrabTime = ungrabTime;
    }

    @Override
    public UngrabPointerRequest createRealRequest(Client client)
    {
        return new UngrabPointerRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder)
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
        // The getClass check means an UngrabPointer request never equals an UngrabKeyboard one,
        // even with the same client, sequence and time.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawUngrabPointerRequest that = (RawUngrabPointerRequest) o;
        return ungrabTime.equals(that.ungrabTime);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + ungrabTime.hashCode();
        return result;
    }
}
