/*
 * Holds the decoded fields of an X11 SetScreenSaver request: timeout, interval, and the blanking
 * and exposures settings. createRealRequest hands the object, with its client, to a
 * SetScreenSaverRequest. traceRequestData prints timeout and interval as decimals, and blanking
 * and exposures as names from their enum classes. equals and hashCode use the same four fields on
 * top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetScreenSaverRequest;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverBlankingState;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverExposureState;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetScreenSaverRequest extends RawRequest
    {
    // Data interpreted according to description of X11 protocol SetScreenSaver request.
    //
    @INT16
    public final int timeout;

    /**
     * Marked INT16, so it is signed on the wire; the int holds negative values as they are.
     */
    @INT16
    public final int interval;

    /**
     * A CARD8 kept in a signed Java byte, so a wire value of 200 reads back as -56 wherever the
     * byte is widened to int.
     */
    @CARD8
    public final byte blanking;

    @CARD8
    public final byte exposures;

    @PAD8(2)
    private static final byte pad0 = 0;

    // Creates a new RawSetScreenSaverRequest
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param timeout timeout
    // @param interval interval
    // @param blanking blanking setting
    // @param exposures exposures setting
    public RawSetScreenSaverRequest(int clientId, long sequenceNumber, int timeout, int interval, byte blanking, byte exposures)
        {
        super(clientId, sequenceNumber, OpCode.SET_SCREEN_SAVER);

        this.timeout = timeout;
        this.interval = interval;
        this.blanking = blanking;
        this.exposures = exposures;
        }

    @Override
    @NotNull
    public SetScreenSaverRequest createRealRequest(Client client)
        {
        return new SetScreenSaverRequest(client, this);
        }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
        {
        protocolDebugBuilder.decimal("timeout", timeout);
        protocolDebugBuilder.decimal("interval", interval);
        // The byte is widened to int before the enum lookup, so a value above 127 arrives
        // negative.
        protocolDebugBuilder.enumeration("blanking", blanking, ScreenSaverBlankingState.class);
        protocolDebugBuilder.enumeration("exposures", exposures, ScreenSaverExposureState.class);
        }

    @Override
    public boolean equals(@Nullable Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetScreenSaverRequest that = (RawSetScreenSaverRequest) o;

        // Compares the same four fields that hashCode mixes; the order of the checks does not
        // matter.
        return blanking == that.blanking
                && exposures == that.exposures
                && interval == that.interval
                && timeout == that.timeout;
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + timeout;
        result = 31 * result + interval;
        // The sign-extended byte is mixed in, so 0xFF adds -1; equal bytes still give equal
        // hashes.
        result = 31 * result + blanking;
        result = 31 * result + exposures;
        return result;
        }
    }
