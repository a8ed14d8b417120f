/*
 * Carries a decoded X ChangeSaveSet request: a save-set mode and a target window.
 * createRealRequest passes this record to ChangeSaveSetRequest, and traceRequestData prints the
 * mode by its SaveSetMode name followed by the window. equals and hashCode extend the base-class
 * versions with both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.dix.request.ChangeSaveSetRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * X protocol request encoding
 */
public class RawChangeSaveSetRequest extends RawRequest {

    /**
     * The mode is held as an int, so getDetail and the trace use it as it is, with no unsigned
     * masking.
     */
    @DETAIL
    @ENUM(SaveSetMode.class)
    final public int modeVal;

    @NotNull
    final public RawWINDOW windowID;

    public RawChangeSaveSetRequest(int clientIndex, long sequenceNumber, int modeVal, @NotNull RawWINDOW windowID) {
        super(clientIndex, sequenceNumber, OpCode.CHANGE_SAVE_SET);
        this.modeVal = modeVal;
        this.windowID = windowID;
    }

    @Override
    public int getDetail() {
        return modeVal;
    }


    @Override
    @NotNull
    public ChangeSaveSetRequest createRealRequest(Client client) {
        return new ChangeSaveSetRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("mode", modeVal, SaveSetMode.class);
        windowID.debugString(protocolDebugBuilder, "window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawChangeSaveSetRequest that = (RawChangeSaveSetRequest) o;

        if (modeVal != that.modeVal) return false;
        if (!windowID.equals(that.windowID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, in the usual multiply-by-31 chain.
        int result = super.hashCode();
        result = 31 * result + modeVal;
        result = 31 * result + windowID.hashCode();
        return result;
    }
}
