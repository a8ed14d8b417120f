/*
 * Stores the decoded fields of a RandR RRSetScreenSize request: a window followed by four integer
 * dimensions. The constructor tags the envelope with the RANDR major opcode and the
 * RRSetScreenSize minor opcode. createRealRequest hands the object and its client to
 * RRSetScreenSizeRequest. The trace, equals and hashCode methods all visit window first and the
 * four ints after it, in field order.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRSetScreenSizeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RRSetScreenSize request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRRSetScreenSizeRequest extends RawExtensionRequest<RandROpCode> {

    @NotNull public final RawWINDOW window;

    /**
     * The four dimension fields are plain ints with no range annotation, and this class performs
     * no range check on any of them.
     */
    public final int width;

    public final int height;

    public final int mmWidth;

    public final int mmHeight;

    public RawRRSetScreenSizeRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, int width, int height, int mmWidth, int mmHeight) {
        // Besides the envelope values, the caller passes the window and the four dimensions in
        // wire order.
        super(clientIndex, OpCode.RANDR, RandROpCode.RRSetScreenSize, sequenceNumber);

        this.window = window;
        this.width = width;
        this.height = height;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
    }

    @NotNull
    @Override
    public RRSetScreenSizeRequest createRealRequest(Client client) {
        return new RRSetScreenSizeRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        // Each dimension is written as a decimal under its own field name.
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("mmWidth", mmWidth);
        t.decimal("mmHeight", mmHeight);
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

        RawRRSetScreenSizeRequest that = (RawRRSetScreenSizeRequest) o;

        // The four ints are compared with ==, after the envelope and window checks have passed.
        return window.equals(that.window)
                && width == that.width
                && height == that.height
                && mmWidth == that.mmWidth
                && mmHeight == that.mmHeight;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        // Each int is added as it is; width 800 after a running result r gives 31*r + 800.
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + mmWidth;
        result = 31 * result + mmHeight;
        return result;
    }
}
