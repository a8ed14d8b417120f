/*
 * Holds an X GetMotionEvents request: a window plus a start and a stop timestamp, each kept as its
 * own raw datatype object. createRealRequest wraps this object in a dix GetMotionEventsRequest for
 * the client, and traceRequestData lets each field print itself under the labels window, start and
 * stop. equals and hashCode use all three fields plus RawRequest's state. hasTime and isQuery both
 * return true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetMotionEventsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGetMotionEventsRequest extends RawRequest {

    @NotNull
    public final RawWINDOW windowID;

    @NotNull
    public final RawTIMESTAMP startTime;

    @NotNull
    public final RawTIMESTAMP stopTime;

    public RawGetMotionEventsRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW windowID, @NotNull RawTIMESTAMP startTime, @NotNull RawTIMESTAMP stopTime) {
        super(clientIndex, sequenceNumber, OpCode.GET_MOTION_EVENTS);

        this.windowID = windowID;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    @Override
    @NotNull
    public GetMotionEventsRequest createRealRequest(Client client) {
        return new GetMotionEventsRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Each raw datatype writes its own trace entry, and the label argument names that entry.
        windowID.debugString(protocolDebugBuilder, "window");
        startTime.debugString(protocolDebugBuilder, "start");
        stopTime.debugString(protocolDebugBuilder, "stop");
    }

    @Override
    public boolean hasTime() {
        return true;
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        RawGetMotionEventsRequest that = (RawGetMotionEventsRequest) o;

        // Compares the fields in a different order from hashCode, which does no harm: both cover
        // the same three fields, so equal requests hash equally.
        return startTime.equals(that.startTime) && stopTime.equals(that.stopTime) && windowID.equals(that.windowID);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = (31 * result) + windowID.hashCode();
        result = (31 * result) + startTime.hashCode();
        result = (31 * result) + stopTime.hashCode();
        return result;
    }
}
