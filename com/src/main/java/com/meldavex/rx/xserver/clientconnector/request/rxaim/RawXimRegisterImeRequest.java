/*
 * Represents a reflection input method register-IME request. Beyond the client index and sequence
 * number, which go to RawExtensionRequest with the XimRegisterIme sub-opcode, it has no fields.
 * Tracing therefore adds nothing, and createRealRequest wraps this object and the client in an
 * XimRegisterImeRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.rxaim;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;
import com.meldavex.rx.xserver.extensions.rxaim.request.XimRegisterImeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXimRegisterImeRequest
        extends RawExtensionRequest<ReflectionInputMethodOpCode> {

    public RawXimRegisterImeRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, OpCode.REFLECTION_INPUT_METHOD, ReflectionInputMethodOpCode.XimRegisterIme,
              sequenceNumber);
    }

    /**
     * Left empty because the request has no extension-specific data to trace.
     */
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {

    }

    @NotNull
    @Override
    public XimRegisterImeRequest createRealRequest(Client client){
        return new XimRegisterImeRequest(client, this);
    }
}
