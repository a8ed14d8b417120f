/*
 * Holds the decoded fields of a reflection window manager dismiss-transients request, a server
 * index and a window, so that it can be compared, hashed and traced but not run. The constructor
 * passes the client index, extension opcode, RWMDismissTransients sub-opcode and sequence number
 * to RawExtensionRequest. equals and hashCode start from the superclass results and then fold in
 * the two fields. Tracing writes both fields to a ProtocolDebugBuilder, while createRealRequest
 * always throws, so this class never yields an RWMDismissTransientsRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMDismissTransientsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@Historical
public class RawRWMDismissTransientsRequest_5_1_536 extends RawExtensionRequest<ReflectionWindowManagerOpCode> {

    @INT32 @TRANSLATE("-1")
    public final int sourceServerIndex;
    /**
     * The window must not be null: equals and hashCode call methods on it with no null check.
     */
    @NotNull @CACHE("windowCache")
    public final RawWINDOW window;

    public RawRWMDismissTransientsRequest_5_1_536(int clientIndex, long sequenceNumber, int sourceServerIndex,
                                                  @NotNull RawWINDOW window) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMDismissTransients,
                sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.window = window;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state is compared first, so two requests with the same index and window still
        // differ when the RawExtensionRequest part differs.
        if (!super.equals(o)) return false;

        RawRWMDismissTransientsRequest_5_1_536 that = (RawRWMDismissTransientsRequest_5_1_536) o;

        if (sourceServerIndex != that.sourceServerIndex) return false;
        return window.equals(that.window);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier mix, e.g. a super hash of 7 and index 2 gives 31*7+2 = 219 before
        // the window hash is folded in the same way.
        result = 31 * result + sourceServerIndex;
        result = 31 * result + window.hashCode();
        return result;
    }

    @NotNull
    @Override
    public RWMDismissTransientsRequest createRealRequest(Client client) {
        // The class is marked Historical, and any call here ends in IllegalStateException, so
        // execution paths must not reach it.
        throw new IllegalStateException("Historic protocol formats should not be executing");
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", sourceServerIndex);

        window.debugString(protocolDebugBuilder, "window");
    }
}
