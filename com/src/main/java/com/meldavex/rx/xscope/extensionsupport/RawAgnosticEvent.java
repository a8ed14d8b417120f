/*
 * Holds one extension event as its header fields plus the 28 undecoded bytes that follow them.
 * Equality and hashing cover what the superclass compares, the detail value and the contents of
 * the data array. Two events read from identical bytes therefore compare equal even though their
 * arrays are different objects. The debug output shows the detail value.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawAgnosticEvent extends RawEventWithSequence
{
    @DETAIL
    @AUTO_CACHE
    public final int detail;
    @NotNull
    @BYTE_ARRAY("28")
    public final byte[] data;

    public RawAgnosticEvent(int clientIndex, EventCode eventCode, boolean sendEvent, long sequenceNumber, int detail, @NotNull byte[] data)
    {
        super(clientIndex, eventCode, sendEvent, sequenceNumber);

        this.detail = detail;
        this.data = data;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // RawAgnosticEvent.
        if (obj != null && getClass() == obj.getClass())
        {
            if (!super.equals(obj))
                return false;
            RawAgnosticEvent that = (RawAgnosticEvent) obj;
            return detail == that.detail && Arrays.equals(data, that.data);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + detail;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public int getDetail()
    {
        return detail;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {

    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("detail", detail);
    }
}
