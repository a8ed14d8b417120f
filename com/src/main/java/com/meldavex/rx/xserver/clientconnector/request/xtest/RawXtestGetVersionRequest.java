/*
 * Holds the client's major and minor version numbers from an XTEST GetVersion request and turns
 * them into XtestGetVersionRequest through createRealRequest. equals and hashCode extend the
 * superclass versions with both numbers. The trace prints them under the labels major and minor.
 */
package com.meldavex.rx.xserver.clientconnector.request.xtest;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestGetVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXtestGetVersionRequest extends RawExtensionRequest<XTestOpCode>
{
    /**
     * CARD16 values range from 0 to 65535, so an int holds every value.
     */
    @CARD16
    public final int clientMajor;

    @CARD16
    public final int clientMinor;

    public RawXtestGetVersionRequest(final int clientIndex,
                                        final long sequenceNumber,
                                        final int clientMajor,
                                        final int clientMinor)
    {
        // The XTEST extension opcode and the GetVersion minor opcode are fixed for every instance.
        super(clientIndex, OpCode.XTEST, XTestOpCode.XTESTGetVersion, sequenceNumber);
        this.clientMajor = clientMajor;
        this.clientMinor = clientMinor;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXtestGetVersionRequest that = (RawXtestGetVersionRequest) o;

        // The field order of the comparison does not affect the result; both numbers must match.
        return clientMinor == that.clientMinor && clientMajor == that.clientMajor;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // For example, with a superclass hash h, clientMajor 2 and clientMinor 2, the result is
        // (31*h + 2)*31 + 2 = 961h + 64.
        result = 31 * result + clientMajor;
        result = 31 * result + clientMinor;
        return result;
    }

    @NotNull @Override
    public XtestGetVersionRequest createRealRequest(Client client) {
        // The real request is built from this raw object, so it can read clientMajor and
        // clientMinor.
        return new XtestGetVersionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("major", clientMajor);
        protocolDebugBuilder.decimal("minor", clientMinor);
    }
}
