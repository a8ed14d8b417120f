/*
 * Holds a Composite NameWindowPixmap request decoded from a client: a window id and a pixmap id,
 * plus the base request's client index, sequence number and opcodes. The constructor pins the
 * extension and minor opcodes. equals and hashCode extend the superclass comparison with both ids.
 * createRealRequest passes the object and the Client to CompositeNameWindowPixmapRequest, and
 * tracing writes window, then pixmap.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeNameWindowPixmapRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawCompositeNameWindowPixmapRequest extends RawExtensionRequest<CompositeOpCode> {
    @NotNull public final RawWINDOW  window;
    @NotNull public final RawPIXMAP pixmap;

    public RawCompositeNameWindowPixmapRequest(
            int           clientIndex,
            long          sequenceNumber,
            @NotNull RawWINDOW window,
            @NotNull RawPIXMAP pixmap)
    {
        super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeNameWindowPixmap, sequenceNumber);
        this.window = window;
        this.pixmap = pixmap;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawCompositeNameWindowPixmapRequest that = (RawCompositeNameWindowPixmapRequest) o;
        // Checks pixmap before window, the reverse of the order in hashCode; both must match, so
        // the order only decides which comparison runs first.
        return pixmap.equals(that.pixmap) && window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h, window hash w and pixmap hash p, the result is 31*(31*h + w) + p; for
        // example, h=1, w=2 and p=3 give 31*33+3 = 1026.
        result = 31 * result + window.hashCode();
        result = 31 * result + pixmap.hashCode();
        return result;
    }

    @NotNull
    @Override
    public CompositeNameWindowPixmapRequest createRealRequest(Client client) {
        // Hands over this object rather than its fields, so the real request reads window and
        // pixmap from the raw form.
        return new CompositeNameWindowPixmapRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Trace order matches the constructor order, window before pixmap.
        window.debugString(protocolDebugBuilder);
        pixmap.debugString(protocolDebugBuilder);
    }
}
