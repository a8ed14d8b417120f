/*
 * Keeps the older, @Historical shape of the motion-notify pseudo request, which has no
 * motion-flags field. It uses the same opcode pair and request name as the current class. It holds
 * the device id, root window and root coordinates. It does not override createRealRequest, so
 * conversion to a client-bound request is left to the base class. Trace, equals and hashCode cover
 * those four fields plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public class RawMotionNotifyRequest_5_1_430 extends RawExtensionRequest<PseudoRequestsOpCode>
{
    @CARD8
    public final byte deviceID;
    /**
     * Static padding marker: PAD8(3) declares three bytes after the one-byte device id, and the
     * constant itself carries no request data.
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
     * The same name as the current motion-notify class, so trace output does not tell the two
     * shapes apart by name.
     */
    public final static String REQUEST_NAME = "PseudoMotionNotify";

    public RawMotionNotifyRequest_5_1_430(byte deviceID, @NotNull RawWINDOW root, int rootX, int rootY)
    {
        // Client index and sequence number are zero; the shared minor code means this layout and
        // the current one claim the same request slot.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORawMotionNotify, 0);
        this.deviceID = deviceID;
        this.root = root;
        this.rootX = rootX;
        this.rootY = rootY;
    }

    @Override
    public boolean hasTime()
    {
        // Reports a time, matching the current class.
        return true;
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Traces the same entries as the current class up to the coordinates; there are no motion
        // flags to add.
        protocolDebugBuilder.decimal("device-id", deviceID);
        root.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("root-x", rootX);
        protocolDebugBuilder.decimal("root-y", rootY);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state must match first; getClass equality above also keeps this class from
        // comparing equal to the current motion-notify class.
        if (!super.equals(o)) return false;
        final RawMotionNotifyRequest_5_1_430 that = (RawMotionNotifyRequest_5_1_430) o;
        return deviceID == that.deviceID &&
               rootX == that.rootX &&
               rootY == that.rootY &&
               root.equals(that.root);
    }

    @Override
    public int hashCode()
    {
        // Same 31-multiplier scheme over the four fields that equals compares.
        int result = super.hashCode();
        result = 31 * result + (int) deviceID;
        result = 31 * result + root.hashCode();
        result = 31 * result + rootX;
        result = 31 * result + rootY;
        return result;
    }

    @Override
    @NotNull
    protected String getRequestName()
    {
        return REQUEST_NAME;
    }
}
