/*
 * Holds one decoded RandR SetCrtcConfig request: the target crtc, two timestamps, a position, a
 * mode, a rotation and the outputs to drive. It extends RawExtensionRequest, whose constructor
 * takes the client index, the RANDR major opcode, the RRSetCrtcConfig minor opcode and then the
 * sequence number. It traces through traceExtensionRequestData rather than traceRequestData.
 * createRealRequest passes the record with its Client to RRSetCrtcConfigRequest, and equals and
 * hashCode cover all eight fields after the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRSetCrtcConfigRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RRSetCrtcConfig request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRRSetCrtcConfigRequest extends RawExtensionRequest<RandROpCode> {

    @NotNull public final RawCRTC crtc;

    /**
     * timestamp and configTimestamp share a type, so only the constructor's argument order keeps
     * them apart; equals and hashCode treat them by position.
     */
    @NotNull public final RawTIMESTAMP timestamp;

    @NotNull public final RawTIMESTAMP configTimestamp;

    @INT16 public final short x;

    @INT16 public final short y;

    @NotNull public final RawMODE mode;

    @NotNull public final RawROTATION rotation;

    /**
     * Stored as passed, without copying; an empty array is kept as is and compares equal to
     * another empty one.
     */
    @NotNull public final RawOUTPUT[] outputs;

    public RawRRSetCrtcConfigRequest(int clientIndex, long sequenceNumber, @NotNull RawCRTC crtc, @NotNull RawTIMESTAMP timestamp, @NotNull RawTIMESTAMP configTimestamp, short x, short y, @NotNull RawMODE mode, @NotNull RawROTATION rotation, @NotNull RawOUTPUT[] outputs) {
        // Unlike the RawRequest subclasses, this constructor takes the sequence number last, after
        // the major and minor opcodes.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRSetCrtcConfig, sequenceNumber);

        this.crtc = crtc;
        this.timestamp = timestamp;
        this.configTimestamp = configTimestamp;
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.rotation = rotation;
        this.outputs = outputs;
    }

    @NotNull
    @Override
    public RRSetCrtcConfigRequest createRealRequest(Client client) {
        return new RRSetCrtcConfigRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        crtc.debugString(t, "crtc");
        timestamp.debugString(t, "timestamp");
        configTimestamp.debugString(t, "configTimestamp");
        t.decimal("x", x);
        t.decimal("y", y);
        mode.debugString(t, "mode");
        rotation.debugString(t, "rotation");
        t.array("outputs", outputs);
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

        RawRRSetCrtcConfigRequest that = (RawRRSetCrtcConfigRequest) o;

        // Arrays.equals compares outputs element by element with RawOUTPUT.equals, so order
        // matters: outputs [a, b] and [b, a] make different requests.
        return crtc.equals(that.crtc)
                && timestamp.equals(that.timestamp)
                && configTimestamp.equals(that.configTimestamp)
                && x == that.x
                && y == that.y
                && mode.equals(that.mode)
                && rotation.equals(that.rotation)
                && Arrays.equals(outputs, that.outputs);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + crtc.hashCode();
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + configTimestamp.hashCode();
        // x and y widen from short with sign extension, so x = -5 adds -5, not 65531, at its step.
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + mode.hashCode();
        result = 31 * result + rotation.hashCode();
        result = 31 * result + Arrays.hashCode(outputs);
        return result;
    }
}
