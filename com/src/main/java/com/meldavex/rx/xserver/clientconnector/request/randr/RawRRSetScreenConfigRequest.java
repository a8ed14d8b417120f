/*
 * Carries the decoded fields of a RandR RRSetScreenConfig request: a window, two timestamps, a
 * size index, a rotation and a plain integer refresh rate. The constructor stamps the RANDR major
 * opcode and the matching minor opcode onto the inherited envelope. createRealRequest wraps this
 * object into RRSetScreenConfigRequest for the given client. Tracing, equals and hashCode all walk
 * the fields in declaration order. The super checks come first, so requests from different
 * envelopes never compare equal even when their fields match.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSIZE_ID;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRSetScreenConfigRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RRSetScreenConfig request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRRSetScreenConfigRequest extends RawExtensionRequest<RandROpCode> {

    @NotNull public final RawWINDOW window;

    @NotNull public final RawTIMESTAMP timestamp;

    @NotNull public final RawTIMESTAMP configTimestamp;

    @NotNull public final RawSIZE_ID sizeIndex;

    @NotNull public final RawROTATION rotation;

    /**
     * Held as a Java int with no width annotation, unlike the CARD and INT fields elsewhere; it is
     * stored, traced and compared exactly as passed in.
     */
    public final int refreshRate;

    public RawRRSetScreenConfigRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, @NotNull RawTIMESTAMP timestamp, @NotNull RawTIMESTAMP configTimestamp, @NotNull RawSIZE_ID sizeIndex, @NotNull RawROTATION rotation, int refreshRate) {
        // Only the envelope values and the six decoded fields come from the caller; the opcode
        // pair is constant for this class.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRSetScreenConfig, sequenceNumber);

        this.window = window;
        this.timestamp = timestamp;
        this.configTimestamp = configTimestamp;
        this.sizeIndex = sizeIndex;
        this.rotation = rotation;
        this.refreshRate = refreshRate;
    }

    @NotNull
    @Override
    public RRSetScreenConfigRequest createRealRequest(Client client) {
        // The real request receives this raw object and the client together, so every field must
        // already be set; all of them are final and are assigned once in the constructor.
        return new RRSetScreenConfigRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        timestamp.debugString(t, "timestamp");
        configTimestamp.debugString(t, "configTimestamp");
        sizeIndex.debugString(t, "sizeIndex");
        rotation.debugString(t, "rotation");
        // The refresh rate is the one field with no debugString of its own, so it is written
        // through the builder's decimal method under the same name as the field.
        t.decimal("refreshRate", refreshRate);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawRRSetScreenConfigRequest that = (RawRRSetScreenConfigRequest) o;

        // The two timestamps are compared position by position, so swapping timestamp and
        // configTimestamp makes otherwise identical requests unequal.
        return window.equals(that.window)
                && timestamp.equals(that.timestamp)
                && configTimestamp.equals(that.configTimestamp)
                && sizeIndex.equals(that.sizeIndex)
                && rotation.equals(that.rotation)
                && refreshRate == that.refreshRate;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + configTimestamp.hashCode();
        result = 31 * result + sizeIndex.hashCode();
        result = 31 * result + rotation.hashCode();
        // The int is added unchanged; a refresh rate of 60 adds 60 after the running result has
        // been multiplied by 31.
        result = 31 * result + refreshRate;
        return result;
    }
}
