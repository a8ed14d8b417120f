/*
 * Carries the decoded XKB GetIndicatorState request, whose only payload is a device spec, tagged
 * with the X_KEYBOARD major opcode and the XkbGetIndicatorState minor code. createRealRequest
 * passes the client and this record to XkbGetIndicatorStateRequest. Equals, hashCode and tracing
 * each add the device spec to the superclass behaviour.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetIndicatorStateRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RawXkbGetIndicatorStateRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull
    public final RawDEVICE_SPEC deviceSpec;
    /**
     * Declared static, so this PAD16 marker records two padding bytes after deviceSpec without
     * adding instance state or affecting equality.
     */
    @PAD16
    public static final int pad = 0;

    public RawXkbGetIndicatorStateRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawDEVICE_SPEC deviceSpec) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetIndicatorState, sequenceNumber);
        this.deviceSpec = deviceSpec;
    }

    @Override
    public Request createRealRequest(final Client client) {
        return new XkbGetIndicatorStateRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        deviceSpec.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o==null || this.getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawXkbGetIndicatorStateRequest that = (RawXkbGetIndicatorStateRequest) o;
        return Objects.equals(this.deviceSpec, that.deviceSpec);
    }

    @Override
    public int hashCode() {
        // Objects.hash folds the pair as 31*(31*1+s)+d for super hash s and device hash d, which
        // differs from a hand-chained hash but still agrees with equals.
        return Objects.hash(super.hashCode(), deviceSpec);
    }
}
