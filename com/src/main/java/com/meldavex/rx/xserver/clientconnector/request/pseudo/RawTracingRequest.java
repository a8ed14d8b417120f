/*
 * Switches protocol tracing on or off through a pseudo request whose body is a single
 * XBoolean-coded flag. createRealRequest builds a TracingRequest for the client. The trace hook
 * prints the flag by its XBoolean name.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.TracingRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawTracingRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    /**
     * Kept as an int and read through XBoolean; the constructor does not check that the value is a
     * valid member.
     */
    @ENUM(XBoolean.class)
    public final int enabled;

    /**
     * The field is static, so it holds no per-request data; it carries the PAD8(3) annotation.
     */
    @PAD8(3) private static final int pad = 0;

    public RawTracingRequest(int enabled)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOTracing, 0);
        this.enabled = enabled;
    }

    @NotNull
    @Override
    public TracingRequest createRealRequest(Client client)
    {
        return new TracingRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder debugBuilder)
    {
        debugBuilder.enumeration("enabled", enabled, XBoolean.class);
    }
}
