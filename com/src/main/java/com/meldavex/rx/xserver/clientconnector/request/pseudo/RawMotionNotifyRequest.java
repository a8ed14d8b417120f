/*
 * Carries a motion-notify pseudo request: a device id, a root window, the pointer position
 * relative to that root, and a set of motion flags. The request is tagged with the pseudo-request
 * major opcode and the raw-motion-notify minor code. createRealRequest wraps it in a
 * MotionNotifyRequest bound to a client. The trace output, equals and hashCode all cover the same
 * five fields on top of the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.MotionNotifyRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawMotionNotifyRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    @CARD8
    public final byte deviceID;
    /**
     * Static, so it holds no per-request data. The PAD8(3) annotation declares three padding bytes
     * after the one-byte device id, which lets the 32-bit values that follow line up.
     */
    @PAD8(3)
    private final static int pad = 0;
    @NotNull
    public final RawWINDOW root;
    @INT32
    public final int rootX;
    @INT32
    public final int rootY;
    /**
     * Must not be null, since equals, hashCode and the trace call methods on it directly.
     */
    @NotNull
    public final RawSETofPOINTER_MOTION motionFlags;

    public final static String REQUEST_NAME = "PseudoMotionNotify";

    public RawMotionNotifyRequest(byte deviceID, @NotNull RawWINDOW root, int rootX, int rootY, @NotNull RawSETofPOINTER_MOTION motionFlags)
    {
        // The client index and sequence number are fixed at zero rather than taken from a client
        // connection. Only the opcode pair identifies the request.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORawMotionNotify, 0);
        this.deviceID = deviceID;
        this.root = root;
        this.rootX = rootX;
        this.rootY = rootY;
        this.motionFlags = motionFlags;
    }

    @Override
    public boolean hasTime()
    {
        // Overrides the base answer, so callers treat this request as one that carries a time.
        return true;
    }

    @Override
    @NotNull
    public Request createRealRequest(Client client)
    {
        // Passes this raw request itself so the client-bound MotionNotifyRequest can read its
        // fields.
        return new MotionNotifyRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Fields are traced in declaration order; the window and the flags write their own entries
        // through the shared builder.
        protocolDebugBuilder.decimal("device-id", deviceID);
        root.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("root-x", rootX);
        protocolDebugBuilder.decimal("root-y", rootY);
        motionFlags.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state must match before any field here is compared, so the check goes through
        // super first.
        if (!super.equals(o)) return false;
        final RawMotionNotifyRequest that = (RawMotionNotifyRequest) o;
        return deviceID == that.deviceID &&
               rootX == that.rootX &&
               rootY == that.rootY &&
               motionFlags.equals(that.motionFlags) &&
               root.equals(that.root);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Standard 31-multiplier combination. Every field used in equals also feeds the hash, so
        // equal requests hash alike.
        result = 31 * result + (int) deviceID;
        result = 31 * result + root.hashCode();
        result = 31 * result + rootX;
        result = 31 * result + rootY;
        result = 31 * result + motionFlags.hashCode();
        return result;
    }

    @Override
    @NotNull
    protected String getRequestName()
    {
        return REQUEST_NAME;
    }
}
