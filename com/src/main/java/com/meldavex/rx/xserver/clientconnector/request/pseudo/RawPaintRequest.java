/*
 * Carries a paint pseudo request naming a window and a rectangle inside it, under the pseudo major
 * opcode and the paint minor code. createRealRequest wraps it in a PaintRequest for a client.
 * Equality and hashing cover the window, the rectangle and the base-class state, and the trace
 * prints the window followed by the labelled rectangle.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.PaintRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawPaintRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public static final String REQUEST_NAME = "PseudoPaint";
    @NotNull
    public final RawWINDOW window;
    public final @NotNull RawRECTANGLE rect;

    public RawPaintRequest(@NotNull RawWINDOW window, @NotNull RawRECTANGLE rect)
    {
        // The client index and sequence number are fixed at zero.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOPaint,0);
        this.window = window;
        this.rect = rect;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state must match before the window and rectangle are compared.
        if (!super.equals(o)) return false;
        final RawPaintRequest that = (RawPaintRequest) o;
        // The order here differs from hashCode but does not change the result; both fields must be
        // equal either way.
        return rect.equals(that.rect) &&
               window.equals(that.window);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + rect.hashCode();
        return result;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        // Passes this raw request so PaintRequest can read the window and rectangle.
        return new PaintRequest(client, this);
    }

    @Override
    protected String getRequestName()
    {
        return REQUEST_NAME;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        window.debugString(protocolDebugBuilder);
        // The rectangle is printed under the label "Rectangle".
        rect.debugString(protocolDebugBuilder, "Rectangle");
    }
}
