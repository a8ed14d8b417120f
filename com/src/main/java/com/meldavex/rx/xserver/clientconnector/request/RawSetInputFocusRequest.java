/*
 * Holds the decoded fields of an X11 SetInputFocus request: the revert-to mode, the window that
 * should receive focus, and the timestamp of the change. The header's detail byte carries
 * revertTo, and getDetail hands it back. createRealRequest wraps this object, together with the
 * client, into a SetInputFocusRequest. traceRequestData writes the three fields to the protocol
 * debug output, with revertTo shown as an InputFocusRevertTo name. equals and hashCode cover the
 * same fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetInputFocusRequest;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetInputFocusRequest extends RawRequest
    {
    @DETAIL
    @ENUM(InputFocusRevertTo.class)
    public final int revertTo;

    @NotNull
    public final RawWINDOW focus;

    @NotNull
    public final RawTIMESTAMP focusTime;

    // Create a new RawSetInputFocusRequest
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param revertTo InputFocusRevertTo enum value
    // @param focus the new input focus
    // @param focusTime the time of the focus change
    public RawSetInputFocusRequest(int clientId, long sequenceNumber, int revertTo, @NotNull RawWINDOW focus, @NotNull RawTIMESTAMP focusTime)
        {
        super(clientId, sequenceNumber, OpCode.SET_INPUT_FOCUS);
        this.revertTo = revertTo;
        this.focus = focus;
        this.focusTime = focusTime;
        }

    @Override
    public int getDetail()
        {
        return revertTo;
        }

    @Override
    @NotNull
    public SetInputFocusRequest createRealRequest(Client client)
        {
        // Passes this raw request whole to the SetInputFocusRequest, along with the client.
        return new SetInputFocusRequest(client, this);
        }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
        {
        protocolDebugBuilder.enumeration("revert-to", revertTo, InputFocusRevertTo.class);
        focus.debugString(protocolDebugBuilder, "focus");
        focusTime.debugString(protocolDebugBuilder);
        }

    /**
     * Returns true because the request carries focusTime as a TIMESTAMP field.
     */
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

        RawSetInputFocusRequest that = (RawSetInputFocusRequest) o;

        // Compares the superclass state plus all three fields; hashCode mixes the same fields, so
        // equal requests hash alike.
        return revertTo == that.revertTo
                && focus.equals(that.focus)
                && focusTime.equals(that.focusTime);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + revertTo;
        result = 31 * result + focus.hashCode();
        result = 31 * result + focusTime.hashCode();
        return result;
        }
    }
