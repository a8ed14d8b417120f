/*
 * Carries the decoded window of an XInput GetDeviceDontPropagateList request, with the opcodes
 * fixed by the constructor. The window is the only payload, so equals, hashCode and the debug
 * trace all delegate to it. createRealRequest passes this object with the client to
 * XInputGetDeviceDontPropagateListRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceDontPropagateListRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceDontPropagateListRequest extends RawExtensionRequest<XInputOpCode> {
    @NotNull
    public final RawWINDOW wid;

    /**
     * wid must be non-null, because equals, hashCode and the trace dereference it without a check.
     */
    public RawXInputGetDeviceDontPropagateListRequest(int major_op, long seq, @NotNull RawWINDOW wid) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceDontPropagateList, seq);
        this.wid = wid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawXInputGetDeviceDontPropagateListRequest that = (RawXInputGetDeviceDontPropagateListRequest) o;
        // Once the superclass state matches, window equality decides the result; a subclass never
        // matches because getClass must be equal.
        return wid.equals(that.wid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        return result;
    }

    @Override
    @NotNull
    public XInputGetDeviceDontPropagateListRequest createRealRequest(Client client) {
        return new XInputGetDeviceDontPropagateListRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The window writes its own trace entry, so this request adds no label of its own.
        wid.debugString(protocolDebugBuilder);
    }
}
