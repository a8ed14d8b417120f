/*
 * Defines the shared header for XInput2 events carried inside generic events: on top of the
 * generic-event fields it holds the originating device ID and a timestamp. The XGE extension is
 * fixed to XINPUT here, and each concrete subclass must supply its own event code. Equality and
 * hashing first defer to the parent and then add the two header fields. Debug output appends only
 * the timestamp after the parent's data.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.event.xge.RawBaseGenericEvent;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public abstract class RawXInput2BaseEventHeader extends RawBaseGenericEvent
{
    @NotNull
    public final RawDEVICE_ID   deviceID;

    @NotNull
    public final RawTIMESTAMP time;

    protected RawXInput2BaseEventHeader(
        int clientIndex,
        boolean sendEvent, long sequenceNumber,
        byte extension, int length, int evType,
        @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time)
    {
        super(clientIndex, sendEvent, sequenceNumber, extension, length, evType);
        this.deviceID = deviceID;
        this.time = time;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        super.debugEventData(t);
        // Only the timestamp is added to the debug output at this level; deviceID is compared and
        // hashed but not printed here.
        time.debugString(t);
    }

    @Override
    public final OpCode getXgeExtension()
    {
        return OpCode.XINPUT;
    }

    @Override
    public @NotNull abstract Enum getXgeEventCode();

    @SuppressWarnings({"SimplifiableIfStatement", "ObjectEquality"})
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // The exact-class check means two different event kinds, such as a press and a release
        // with identical fields, never compare equal.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        RawXInput2BaseEventHeader that = (RawXInput2BaseEventHeader)o;

        return deviceID.equals(that.deviceID) &&
            time.equals(that.time);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Uses the usual 31-multiplier chaining over the parent hash, so any field that equals
        // compares also feeds the hash.
        result = 31 * result + deviceID.hashCode();
        result = 31 * result + time.hashCode();
        return result;
    }
}
