/*
 * Mirrors the button-press pseudo request for a release: same fields, same layout and same fixed
 * client index and sequence number of 0, but with the PSEUDORawButtonRelease minor opcode.
 * createRealRequest produces a ButtonReleaseRequest instead. equals and hashCode compare the
 * button code, device id, modifier mask and a null-safe root on top of inherited state. Tracing
 * prints all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.ButtonReleaseRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pendant to {@link RawButtonPressRequest}.
 */
public class RawButtonReleaseRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /**
     * Returned by getRequestName; it differs from the press request's name, so traces tell the two
     * apart.
     */
    public static final String REQUEST_NAME = "PseudoButtonRelease";
    /**
     * Marked as one byte, held in a short so that values 0–255 stay positive.
     */
    @CARD8 public final short buttonCode;
    /**
     * A Java byte, so a device id above 127 reads as negative, including in the (int) cast used by
     * hashCode.
     */
    @CARD8 public final byte deviceID;
    /**
     * Static, so it is never part of an instance's state; only its annotation matters.
     */
    @PAD8(2)
    private static final int pad = 0;
    public final RawWINDOW root;
    @CARD32 public final int swingModifiers;

    @Override
    public boolean hasTime() {
        // Always true, the same as for the press request.
        return true;
    }

    public RawButtonReleaseRequest(short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers)
    {
        // Only the minor opcode distinguishes this from the press request at construction.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORawButtonRelease, 0L);
        this.buttonCode = buttonCode;
        this.deviceID = deviceID;
        this.root = root;
        this.swingModifiers = swingModifiers;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawButtonReleaseRequest that = (RawButtonReleaseRequest) o;

        if (buttonCode != that.buttonCode) return false;
        if (deviceID != that.deviceID) return false;
        if (swingModifiers != that.swingModifiers) return false;
        // Both roots null counts as equal; one null and one non-null does not.
        if (root != null ? !root.equals(that.root) : that.root != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) buttonCode;
        result = 31 * result + (int) deviceID;
        // A null root contributes 0, matching the null handling in equals.
        result = 31 * result + (root != null ? root.hashCode() : 0);
        result = 31 * result + swingModifiers;
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        // Converts to the real release request bound to the given client.
        return new ButtonReleaseRequest(client, this);
    }

    @Override
    protected String getRequestName() {
        return REQUEST_NAME;
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("button", buttonCode);
        protocolDebugBuilder.decimal("device-id", deviceID);
        // This needs a non-null root, although equals and hashCode accept null.
        root.debugString(protocolDebugBuilder);
        protocolDebugBuilder.swingModifiers(swingModifiers);
    }
}
