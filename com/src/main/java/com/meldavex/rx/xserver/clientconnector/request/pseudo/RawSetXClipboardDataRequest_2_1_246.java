/*
 * Holds clipboard text as a length-prefixed 8-bit string: a 32-bit length field followed by a
 * string whose length the STRING8 annotation takes from that field. It carries no chunk counters,
 * length statistics or originating-server ID, and it has no createRealRequest override. Tracing,
 * equals and hashCode use both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public class RawSetXClipboardDataRequest_2_1_246 extends RawExtensionRequest<PseudoRequestsOpCode>
{
    @NotNull
    public static final String REQUEST_NAME = "PseudoSetXClipboardData";

    @CARD32
    public final int stringLength;
    /**
     * The annotation expression names stringLength, so the string's encoded length is governed by
     * that field and the caller has to pass a length that fits the text.
     */
    @STRING8("that.stringLength")
    @NotNull
    public final String clipboardString;

    public RawSetXClipboardDataRequest_2_1_246(int stringLength, @NotNull String clipboardString)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetXClipboardData, 0);
        this.stringLength = stringLength;
        this.clipboardString = clipboardString;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder debugBuilder)
    {
        debugBuilder.decimal("length", stringLength);
        debugBuilder.string("data", clipboardString);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetXClipboardDataRequest_2_1_246 that = (RawSetXClipboardDataRequest_2_1_246)o;

        // Equality needs both the declared length and the text to match, on top of the base fields
        // checked in super.equals.
        return stringLength == that.stringLength && clipboardString.equals(that.clipboardString);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + stringLength;
        result = 31 * result + clipboardString.hashCode();
        return result;
    }
}
