/*
 * Holds one decoded XDirectAccess version query: the client's major and minor version numbers,
 * plus the client index and sequence number kept by the superclass. The constructor fixes the
 * protocol opcode and the extension's QueryVersion opcode, so callers supply only the per-request
 * values. createRealRequest turns this wire-level record into the server-side request for the
 * given client, and traceExtensionRequestData prints both numbers for protocol debugging. Equality
 * and hashing build on the superclass result and add the two version fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xDirectAccess;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;
import com.meldavex.rx.xserver.extensions.xDirectAccess.request.XDirectAccessQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXDirectAccessQueryVersionRequest extends RawExtensionRequest<XDirectAccessOpCode>
{
    /**
     * Version numbers are held in int fields, while the annotation records their X protocol wire
     * type, a 16-bit unsigned CARD16.
     */
    @CARD16
    public final int major;
    
    @CARD16
    public final int minor;

    public RawXDirectAccessQueryVersionRequest(int clientIndex, long sequenceNumber, int major, int minor)
    {
        // Both opcodes are constants here, so every instance of this class reports the same
        // request kind.
        super(clientIndex, OpCode.XDIRECTACCESS, XDirectAccessOpCode.QueryVersion, sequenceNumber);

        this.major = major;
        this.minor = minor;
    }

    @NotNull
    @Override
    public XDirectAccessQueryVersionRequest createRealRequest(Client requestingClient)
    {
        // Passes this raw object itself, so the built request reads major and minor straight from
        // these fields.
        return new XDirectAccessQueryVersionRequest(requestingClient, this);
    }
    
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
    }
    
    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean equals(@Nullable final Object that)
    {
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            return false;
        } else if (!super.equals(that)) {
            return false;
        }

        final RawXDirectAccessQueryVersionRequest thatRequest = (RawXDirectAccessQueryVersionRequest) that;
        return major == thatRequest.major && minor == thatRequest.minor;
    }

    @Override
    public int hashCode()
    {
        // For example, a superclass hash h with major 1 and minor 2 gives 31*(31*h+1)+2, which is
        // 961*h+33.
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

}
