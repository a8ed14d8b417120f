/*
 * Holds the decoded fields of an XKB GetIndicatorMap request: a device spec and a 32-bit which
 * value. The constructor tags each instance with the X_KEYBOARD major opcode and the
 * XkbGetIndicatorMap minor code. Equality and hashing cover both fields on top of whatever the
 * superclass compares. Tracing writes both fields to a protocol debug builder, and
 * createRealRequest passes the client and this record to XkbGetIndicatorMapRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetIndicatorMapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXkbGetIndicatorMapRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull
    public final RawDEVICE_SPEC deviceSpec;
    /**
     * Static, so it belongs to no instance and plays no part in equals or hashCode; the PAD16
     * marker records two padding bytes between deviceSpec and which in the annotated field order.
     */
    @PAD16
    private static final int pad=0;
    @CARD32
    public final int which;

    public RawXkbGetIndicatorMapRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawDEVICE_SPEC deviceSpec, final int which) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetIndicatorMap, sequenceNumber);
        this.deviceSpec = deviceSpec;
        this.which = which;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        deviceSpec.debugString(protocolDebugBuilder);
        protocolDebugBuilder.hexInt("which", which);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj==null || this.getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawXkbGetIndicatorMapRequest that = (RawXkbGetIndicatorMapRequest) obj;
        return this.which == that.which && this.deviceSpec.equals(that.deviceSpec);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31*result + deviceSpec.hashCode();
        // Uses the same fields as equals, so equal requests hash alike; with super hash h, device
        // hash d and which w the result is 31*(31*h+d)+w, wrapping on int overflow.
        result = 31*result + which;
        return result;
    }

    @Override
    @Nullable
    public Request createRealRequest(Client client) {
        return new XkbGetIndicatorMapRequest(client, this);
    }
}
