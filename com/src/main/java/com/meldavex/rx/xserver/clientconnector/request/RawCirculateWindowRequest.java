/*
 * Carries a decoded X CirculateWindow request: a circulate direction and a target window. The
 * SUPERCACHE annotation lists two field sets, both with the opcode, length and direction, and only
 * the first with the window. createRealRequest hands the record to CirculateWindowRequest, and
 * traceRequestData prints the direction by its CirculateDirection name followed by the window.
 * equals and hashCode add both fields to the base-class comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CirculateWindowRequest;
import com.meldavex.rx.xserver.dix.windowconfig.CirculateDirection;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE({
    @FIELDSET({"opcode", "length", "direction", "wid"}),
    @FIELDSET({"opcode", "length", "direction"})
})
public class RawCirculateWindowRequest extends RawRequest {

    // The direction also serves as the request detail that getDetail returns.
    @DETAIL
    @ENUM(CirculateDirection.class)
    final public int direction;

    @NotNull
    final public RawWINDOW wid;

    public RawCirculateWindowRequest(int clientIndex, long sequenceNumber, int direction, @NotNull RawWINDOW wid) {
        super(clientIndex, sequenceNumber, OpCode.CIRCULATE_WINDOW);
        this.direction = direction;
        this.wid = wid;
    }

    @Override
    public int getDetail() {
        return direction;
    }

    @Override
    @NotNull
    public CirculateWindowRequest createRealRequest(Client client) {
        return new CirculateWindowRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("direction", direction, CirculateDirection.class);
        wid.debugString(protocolDebugBuilder,"window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawCirculateWindowRequest that = (RawCirculateWindowRequest) o;

        if (direction != that.direction) return false;
        if (!wid.equals(that.wid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + direction;
        result = 31 * result + wid.hashCode();
        return result;
    }
}
