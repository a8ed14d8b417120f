/*
 * Holds a reflection window manager stacking-sync request for one screen: a server index, a change
 * number, a window and the sibling it sits above. The constructor stores the five fields and
 * passes the extension opcode and RWMSyncStacking sub-opcode to RawExtensionRequest. equals and
 * hashCode extend the base-class results with every field. createRealRequest hands this object and
 * the client to an RWMSyncStackingRequest. traceExtensionRequestData writes the three numbers and
 * then both windows, in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMSyncStackingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRWMSyncStackingRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {

    /**
     * Marked INT16 here, while the other window-manager requests shown mark the same field INT32;
     * the Java int holds either width.
     */
    @INT16 @TRANSLATE("-1")
    public final int sourceServerIndex;
    /**
     * CARD16 is unsigned, so values from 0 to 65535 fit the int without going negative.
     */
    @CARD16
    public final int screen;
    @INT32
    public final int changeNum;
    @CACHE("windowCache")
    @NotNull
    public final RawWINDOW window;
    /**
     * Like window, this must not be null, because equals, hashCode and tracing all dereference it.
     */
    @NotNull
    @CACHE("windowCache")
    public final RawWINDOW aboveSibling;

    public RawRWMSyncStackingRequest(int clientIndex, long sequenceNumber, int sourceServerIndex, int screen,
                                     int changeNum, @NotNull RawWINDOW window,
                                     @NotNull RawWINDOW aboveSibling) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMSyncStacking,
                sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.changeNum = changeNum;
        this.window = window;
        this.screen = screen;
        this.aboveSibling = aboveSibling;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRWMSyncStackingRequest that = (RawRWMSyncStackingRequest) o;

        // The int fields are checked before the two window equals calls; the order changes only
        // the cost, not the result.
        if (changeNum != that.changeNum) return false;
        if (screen != that.screen) return false;
        if (sourceServerIndex != that.sourceServerIndex) return false;
        if (!aboveSibling.equals(that.aboveSibling)) return false;
        return window.equals(that.window);

    }

    @Override
    public int hashCode() {
        // Fields are mixed in declaration order; changing the order changes the hash values but
        // not equality.
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + screen;
        result = 31 * result + changeNum;
        result = 31 * result + window.hashCode();
        result = 31 * result + aboveSibling.hashCode();
        return result;
    }

    @NotNull
    @Override
    public RWMSyncStackingRequest createRealRequest(Client client) {
        return new RWMSyncStackingRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // The numbers are written before the windows, so trace output lists server index, screen
        // and change-num first.
        protocolDebugBuilder.decimal("server index", this.sourceServerIndex);
        protocolDebugBuilder.decimal("screen", this.screen);
        protocolDebugBuilder.decimal("change-num", this.changeNum);
        // TODO: see if windows resolve to anything. If not... log warning?
        this.window.debugString(protocolDebugBuilder, "window");
        // The sibling is labelled above-sibling in the trace, after the window itself.
        this.aboveSibling.debugString(protocolDebugBuilder, "above-sibling");
    }
}
