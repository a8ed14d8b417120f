/*
 * Carries the fields of a GLX_ClientInfo request: two CARD32 numbers, a byte count and a raw byte
 * payload. It offers value equality, hashing, conversion to GLXClientInfoRequest and a trace that
 * prints the payload as text.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXClientInfoRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXClientInfoRequest extends RawExtensionRequest<GLXOpCode>
{
    @CARD32
    final public int major;
    @CARD32
    final public int minor;
    @CARD32
    final public int numBytes;
    /**
     * The annotation names numBytes as this array's length, but the constructor stores both as
     * given and does not check them against each other.
     */
    @BYTE_ARRAY("that.numBytes")
    final public byte[] data;

    public RawGLXClientInfoRequest(int clientIndex, long sequenceNumber, int major, int minor, int numBytes, byte[] data)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_ClientInfo, sequenceNumber);
        this.major = major;
        this.minor = minor;
        this.numBytes = numBytes;
        this.data = data;
    }

    @NotNull
    @Override
    public GLXClientInfoRequest createRealRequest(Client client)
    {
        return new GLXClientInfoRequest(client, this);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawGLXClientInfoRequest that = (RawGLXClientInfoRequest)o;
        // Arrays.equals compares contents, so two requests holding separate arrays with the same
        // bytes are equal, where comparing the array references would not be.
        return major == that.major && minor == that.minor && numBytes == that.numBytes && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + numBytes;
        // A null array adds 0 to the hash, consistent with Arrays.equals treating two null arrays
        // as equal.
        result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
        protocolDebugBuilder.decimal("numBytes", numBytes);
        // new String(data) decodes with the platform default charset, so non-ASCII bytes may print
        // differently on different machines. The whole array is decoded, whatever numBytes holds.
        protocolDebugBuilder.description("clientInfo", new String(data));
    }
}
