/*
 * Holds a decoded XInput2 warp-pointer request under the XINPUT / XInput2WarpPointer opcodes. It
 * carries source and destination windows, a source position and size, a destination position and a
 * device id. Positions are RawFIXED values, while the source width and height are plain ints.
 * createRealRequest pairs it with a client to build the server-side XInput2WarpPointerRequest.
 * traceExtensionRequestData writes every field under a label, and equals and hashCode compare the
 * base fields plus all nine values.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2WarpPointerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInput2WarpPointerRequest extends RawExtensionRequest<XInputOpCode>
{
    @NotNull
    public final RawWINDOW srcID;

    @NotNull
    public final RawWINDOW dstID;

    @NotNull
    public final RawFIXED srcX;

    @NotNull
    public final RawFIXED srcY;

    @CARD16
    public final int srcW;

    @CARD16
    public final int srcH;

    @NotNull
    public final RawFIXED destX;

    @NotNull
    public final RawFIXED destY;

    /**
     * Stored as a Java short: equals compares it directly, and hashCode widens it to int.
     */
    @CARD16
    public final short deviceId;

    @PAD8(2)
    private final static int pad = 0;

    public RawXInput2WarpPointerRequest(
        final int clientIndex,
        final long sequenceNumber,
        @NotNull final RawWINDOW srcID,
        @NotNull final RawWINDOW dstID,
        @NotNull final RawFIXED srcX,
        @NotNull final RawFIXED srcY,
        final int srcW,
        final int srcH,
        @NotNull final RawFIXED destX,
        @NotNull final RawFIXED destY,
        final short deviceId)
    {
        super(clientIndex,
            OpCode.XINPUT,
            XInputOpCode.XInput2WarpPointer,
            sequenceNumber);

        this.srcID = srcID;
        this.dstID = dstID;
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcW = srcW;
        this.srcH = srcH;
        this.destX = destX;
        this.destY = destY;
        this.deviceId = deviceId;
    }


    @Override
    @NotNull
    public XInput2WarpPointerRequest createRealRequest(final Client client)
    {
        return new XInput2WarpPointerRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(
            @NotNull final ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Each window and fixed-point value is printed with the label passed as the second
        // argument.
        this.srcID.debugString(protocolDebugBuilder, "src window");
        this.dstID.debugString(protocolDebugBuilder, "dst window");
        this.srcX.debugString(protocolDebugBuilder, "src-x");
        this.srcY.debugString(protocolDebugBuilder, "src-y");
        // Width and height are plain ints, so they go straight to the builder as decimals.
        protocolDebugBuilder.decimal("src-width", this.srcW);
        protocolDebugBuilder.decimal("src-height", this.srcH);
        this.destX.debugString(protocolDebugBuilder, "dst-x");
        this.destY.debugString(protocolDebugBuilder, "dst-y");
        protocolDebugBuilder.decimal("deviceId", this.deviceId);
    }


    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        final RawXInput2WarpPointerRequest that = (RawXInput2WarpPointerRequest) o;

        // The primitive fields are compared first, so the equals calls on windows and fixed values
        // only run once the cheap checks pass.
        return this.deviceId == that.deviceId
               &&
               this.srcH == that.srcH
               &&
               this.srcW == that.srcW
               &&
               this.destX.equals(that.destX)
               &&
               this.destY.equals(that.destY)
               &&
               this.dstID.equals(that.dstID)
               &&
               this.srcID.equals(that.srcID)
               &&
               this.srcX.equals(that.srcX)
               &&
               this.srcY.equals(that.srcY);
    }


    @Override
    public int hashCode()
    {
        // Nine fields follow the base hash, so h ends up weighted by 31^9; int overflow wraps
        // silently, which does no harm to a hash.
        int result = super.hashCode();
        result = 31 * result + this.srcID.hashCode();
        result = 31 * result + this.dstID.hashCode();
        result = 31 * result + this.srcX.hashCode();
        result = 31 * result + this.srcY.hashCode();
        result = 31 * result + this.srcW;
        result = 31 * result + this.srcH;
        result = 31 * result + this.destX.hashCode();
        result = 31 * result + this.destY.hashCode();
        // The cast keeps the short's sign, so for example deviceId 2 adds exactly 2 after the
        // final multiply by 31.
        result = 31 * result + (int) this.deviceId;
        return result;
    }
}
