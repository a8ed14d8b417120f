/*
 * Carries a parsed XkbGetGeometry request from a client: a device spec and a name atom, tagged
 * with the XKEYBOARD major opcode and the XkbGetGeometry minor opcode. createRealRequest turns it
 * into the server-side request object for a given client. The other methods mark it as a query,
 * write both fields to protocol traces, and define equality on the base fields plus these two
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetGeometryRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbGetGeometry request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbGetGeometryRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    @NotNull public final RawATOM name;

    public RawXkbGetGeometryRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, @NotNull RawATOM name) {
        // Both opcodes are fixed here, so every instance identifies itself as XkbGetGeometry
        // whatever device or name it carries.
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetGeometry, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.name = name;
    }

    @NotNull
    @Override
    public XkbGetGeometryRequest createRealRequest(Client client) {
        // Builds a new object on each call and hands over the whole raw request rather than
        // copying the fields one by one.
        return new XkbGetGeometryRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Traces deviceSpec first, then name, under those labels.
        deviceSpec.debugString(t, "deviceSpec");
        name.debugString(t, "name");
    }

    @Override
    public boolean isQuery() {
        // Returns true unconditionally, whatever the device spec or name.
        return true;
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

        RawXkbGetGeometryRequest that = (RawXkbGetGeometryRequest) o;

        // Both fields are declared NotNull, so equals is called on them without a null check.
        return deviceSpec.equals(that.deviceSpec)
                && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        // Mixes the same fields as equals, in the same order, with factor 31, so equal requests
        // give equal hashes.
        result = 31 * result + name.hashCode();
        return result;
    }
}
