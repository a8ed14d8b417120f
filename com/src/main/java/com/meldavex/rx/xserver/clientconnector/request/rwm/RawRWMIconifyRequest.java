/*
 * Carries a reflection window manager iconify request, a server index plus a window, and turns it
 * into an executable RWMIconifyRequest for a given client. The constructor fixes the extension
 * opcode and the RWMIconify sub-opcode in RawExtensionRequest. Tracing writes the server index in
 * decimal and then the window. Unlike the other window-manager requests here, the window carries
 * no NotNull mark, and equals and hashCode accept a null window.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMIconifyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawRWMIconifyRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {

    @INT32 @TRANSLATE("-1")
    public final int sourceServerIndex;

    public final RawWINDOW window;

    public RawRWMIconifyRequest(int clientIndex, long sequenceNumber, int sourceServerIndex, RawWINDOW window) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMIconify, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
    }

    @Override
    @NotNull
    public RWMIconifyRequest createRealRequest(Client client) {
        // The new request receives both the client and this raw object, which supplies the decoded
        // fields.
        return new RWMIconifyRequest(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The server index is traced as a plain decimal, so -1 shows as -1.
        protocolDebugBuilder.decimal("server index", this.sourceServerIndex);
        // TODO: see if window resolves to anything. If not... log warning?
        this.window.debugString(protocolDebugBuilder, "window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRWMIconifyRequest that = (RawRWMIconifyRequest) o;

        if (sourceServerIndex != that.sourceServerIndex) return false;
        // The double negation reads as: both windows are null, or window.equals(that.window)
        // holds.
        return !(window != null ? !window.equals(that.window) : that.window != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        // A null window adds 0, which keeps two requests with null windows equal in hash as they
        // are in equals.
        result = 31 * result + (window != null ? window.hashCode() : 0);
        return result;
    }
}
