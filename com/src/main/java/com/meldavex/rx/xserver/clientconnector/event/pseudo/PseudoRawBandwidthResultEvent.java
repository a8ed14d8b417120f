/*
 * Carries one measured bandwidth as a float. Client index 0 and send-event false are fixed because
 * the annotation leaves both out. debugEventData prints the value as FLOAT32, and equals and
 * hashCode add it to the RawEvent fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of a bandwidth test: the measured bandwidth, as a FLOAT32.
 */
@EventProtocol(value = EventCode.BandwidthResult, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawBandwidthResultEvent extends RawEvent
{
    @FLOAT32
    public final float bandwidth;

    public PseudoRawBandwidthResultEvent(float bandwidth)
    {
        super(0, EventCode.BandwidthResult, false);
        this.bandwidth = bandwidth;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        t.float32("bandwidth", bandwidth);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PseudoRawBandwidthResultEvent that = (PseudoRawBandwidthResultEvent) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This matches
        // floatToIntBits in hashCode, so equal events hash the same.
        return Float.compare(bandwidth, that.bandwidth) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + Float.floatToIntBits(bandwidth);
        return result;
    }
}
