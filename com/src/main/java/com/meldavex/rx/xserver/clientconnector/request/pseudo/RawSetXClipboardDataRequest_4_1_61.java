/*
 * Holds clipboard text as a single serialized string, with no explicit length field, chunk
 * counters or originating-server ID. It uses the same opcode pair as the other clipboard request
 * classes and has no createRealRequest override. Tracing, equals and hashCode involve only the
 * string plus base class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public class RawSetXClipboardDataRequest_4_1_61 extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public static final String REQUEST_NAME = "PseudoSetXClipboardData";

    @NotNull
    @SERIALIZE
    public final String clipboardString;

    /**
     * The string must not be null, because equals and hashCode call methods on it directly.
     */
    public RawSetXClipboardDataRequest_4_1_61(@NotNull String clipboardString)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetXClipboardData, 0);
        this.clipboardString = clipboardString;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder debugBuilder)
    {
        debugBuilder.string("data", clipboardString);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetXClipboardDataRequest_4_1_61 that = (RawSetXClipboardDataRequest_4_1_61)o;

        // The base fields were already matched in super.equals, so only the text remains to
        // compare.
        return clipboardString.equals(that.clipboardString);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + clipboardString.hashCode();
        return result;
    }
}
