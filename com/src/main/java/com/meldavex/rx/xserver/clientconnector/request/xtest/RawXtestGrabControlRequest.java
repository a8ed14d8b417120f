/*
 * Holds the single flag of an XTEST GrabControl request. Unlike the other raw requests here, it
 * overrides createSessionRequest, which takes a SessionClient, instead of createRealRequest.
 * Equality and hashing extend the superclass versions with the flag. The trace prints the flag as
 * an XBoolean enumeration.
 */
package com.meldavex.rx.xserver.clientconnector.request.xtest;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestGrabControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXtestGrabControlRequest extends RawExtensionRequest<XTestOpCode>
{
    /**
     * The value is kept as a raw int rather than converted to a boolean. Tracing maps it through
     * XBoolean, and equals compares the raw int.
     */
    @ENUM(XBoolean.class)
    public final int becomeImpervious;

    /**
     * The static pad adds no instance state. Its annotation records three padding bytes after the
     * flag.
     */
    @PAD8(3)
    private static final int pad1 = 0;

    public RawXtestGrabControlRequest(final int clientIndex,
                                        		final long sequenceNumber,
                                            final int becomeImpervious)
    {
        // The XTEST extension opcode and the GrabControl minor opcode are fixed here.
        super(clientIndex, OpCode.XTEST, XTestOpCode.XTESTGrabControl, sequenceNumber);
        this.becomeImpervious = becomeImpervious;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXtestGrabControlRequest that = (RawXtestGrabControlRequest) o;

        return becomeImpervious == that.becomeImpervious;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // With a superclass hash h and a flag of 1, the result is 31*h + 1.
        result = 31 * result + becomeImpervious;
        return result;
    }

    @Override
    public XtestGrabControlRequest createSessionRequest(SessionClient client) {
        return new XtestGrabControlRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // The enumeration call receives XBoolean.class, so the trace can name the value rather
        // than only print the number.
        protocolDebugBuilder.enumeration("become-impervious", becomeImpervious, XBoolean.class);
    }
}
