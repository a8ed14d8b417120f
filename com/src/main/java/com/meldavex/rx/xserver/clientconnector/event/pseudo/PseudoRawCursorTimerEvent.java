/*
 * Describes a cursor timer tick for one screen as a pseudo input event with no sequence number or
 * client index. Its central step is createRealRawRequest, which builds a RawCursorTimerRequest
 * from the same screen number and serial number so the tick can be handled as a request. Equality,
 * hashing and debug output cover both fields.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCursorTimerRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Pseudo input event for a cursor timer; it is turned into a {@link RawCursorTimerRequest}.
 */
@EventProtocol(value = EventCode.CursorTimer,
                hasSequenceNumber = false,
                hasClientIndex = false,
                hasSendEvent = false)
public class PseudoRawCursorTimerEvent extends PseudoRawInputEvent
{
    /** Screen number */
    @CARD32 public final int screenNbr;

    /**
     * Passed unchanged into RawCursorTimerRequest; it also takes part in equality, so two ticks
     * for the same screen with different serials are distinct.
     */
    @CARD32 public final int serialNumber;
  //---------------------------------------------------------------------------
    public PseudoRawCursorTimerEvent(final int screenNbr, final int serialNumber)
    {
        // PseudoRawInputEvent takes only the event code here, unlike the RawEvent constructors in
        // this package that also take a client index.
        super(EventCode.CursorTimer);
        this.screenNbr = screenNbr;
        this.serialNumber = serialNumber;
    }
  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawCursorTimerEvent that = (PseudoRawCursorTimerEvent)o;

        // Both fields must match after the base-class check; either one differing makes the events
        // unequal.
        return screenNbr == that.screenNbr && serialNumber == that.serialNumber;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + screenNbr;
        // e.g. base 1, screen 0, serial 5: 31*1+0 = 31, then 31*31+5 = 966.
        result = 31 * result + serialNumber;
        return result;
    }
  //---------------------------------------------------------------------------
    @Override
    public RawRequest createRealRawRequest() { return new RawCursorTimerRequest(screenNbr, serialNumber); }
  //---------------------------------------------------------------------------
    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        // Both values are printed as decimals, matching their CARD32 declarations.
        t.decimal("screen", screenNbr);
        t.decimal("serial", serialNumber);
    }
}
