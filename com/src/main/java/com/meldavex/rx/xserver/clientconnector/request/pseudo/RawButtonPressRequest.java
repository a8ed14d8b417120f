/*
 * Describes a button press as a pseudo request, with client index and sequence number fixed at 0.
 * It carries a button code, a device id, a root window and a modifier mask. equals and hashCode
 * cover those four fields on top of inherited state. createRealRequest wraps the object in a
 * ButtonPressRequest. Tracing prints the button and device, then lets the root window and the
 * modifier mask format themselves.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.ButtonPressRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawButtonPressRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /**
     * Public so other code can match on it; getRequestName returns this same constant.
     */
    public static final String REQUEST_NAME = "PseudoButtonPress";

    /**
     * Both fields are marked as one byte, but buttonCode is a short and keeps 0–255 positive,
     * while deviceID is a byte and reads values above 127 as negative.
     */
    @CARD8 public final short buttonCode;
    @CARD8 public final byte deviceID;
    /**
     * Static and constant, present only for its two-byte padding annotation.
     */
    @PAD8(2) private static final int pad = 0;
    public final RawWINDOW root;
    @CARD32 public final int swingModifiers;

    /**
     * Always answers true for this request type.
     */
    @Override
    public boolean hasTime() {
        return true;
    }

    public RawButtonPressRequest(short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers)
    {
        // Client index and sequence number are always 0 here, unlike requests built for a specific
        // client.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORawButtonPress, 0L);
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

        RawButtonPressRequest that = (RawButtonPressRequest) o;

        if (buttonCode != that.buttonCode) return false;
        if (deviceID != that.deviceID) return false;
        if (swingModifiers != that.swingModifiers) return false;
        // root is compared null-safely, so two requests with null roots count as equal on that
        // field.
        if (root != null ? !root.equals(that.root) : that.root != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) buttonCode;
        result = 31 * result + (int) deviceID;
        // A null root adds 0, which keeps hashCode consistent with the null-safe equals.
        result = 31 * result + (root != null ? root.hashCode() : 0);
        result = 31 * result + swingModifiers;
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new ButtonPressRequest(client, this);
    }

    @Override
    protected String getRequestName() {
        return REQUEST_NAME;
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("button", buttonCode);
        protocolDebugBuilder.decimal("device-id", deviceID);
        // Unlike equals and hashCode, tracing calls root directly, so root must be non-null when
        // the request is traced.
        root.debugString(protocolDebugBuilder);
        protocolDebugBuilder.swingModifiers(swingModifiers);
    }
}
