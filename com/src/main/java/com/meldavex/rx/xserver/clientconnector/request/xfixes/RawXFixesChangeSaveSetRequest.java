/*
 * Holds one decoded XFixes ChangeSaveSet request: three enumerated values (mode, target and map)
 * and the window whose save-set entry changes. The superclass also holds the client index and
 * sequence number. The constructor fixes the XFixesChangeSaveSet opcode. createRealRequest passes
 * this object to the server-side request for the requesting client. traceExtensionRequestData
 * prints each enumerated field by name through its enum class, then the window. equals and
 * hashCode cover all four fields on top of the superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesChangeSaveSetRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesChangeSaveSetRequest extends RawExtensionRequest<XFixesOpCode>
{
    /**
     * Kept as the raw wire int rather than an enum constant, so an out-of-range value can be
     * stored here; the annotation only names the enum that interprets it.
     */
    @ENUM(SaveSetMode.class)
    public final int mode;

    @ENUM(SaveSetTargetType.class)
    public final int target;

    @ENUM(SaveSetMapType.class)
    public final int map;

    /**
     * A static constant, so it adds no instance state; it only carries the padding annotation that
     * places a byte before window in the layout.
     */
    @PAD8
    private static final int pad = 0;

    // window to change the save-set for
    @NotNull
    public final RawWINDOW window;



    public RawXFixesChangeSaveSetRequest(int clientIndex, long sequenceNumber, int mode, int target, int map, @NotNull RawWINDOW window)
    {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesChangeSaveSet, sequenceNumber);

        // The three enumerated values are stored without range checks, so any translation to enum
        // constants happens elsewhere.
        this.mode = mode;
        this.target = target;
        this.map = map;
        this.window = window;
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

        final RawXFixesChangeSaveSetRequest thatRequest = (RawXFixesChangeSaveSetRequest) that;
        // The three int compares come before window.equals, so differing enum values end the test
        // without touching the window.
        return map == thatRequest.map && mode == thatRequest.mode && target == thatRequest.target && window.equals(thatRequest.window);
    }


    @Override
    public int hashCode()
    {
        // For example, with superclass hash 0, mode 1, target 0, map 0 and window hash w, the
        // result is 31*(31*(31*1+0)+0)+w, which is 29791+w.
        int result = super.hashCode();
        result = 31 * result + mode;
        result = 31 * result + target;
        result = 31 * result + map;
        result = 31 * result + window.hashCode();
        return result;
    }


    @NotNull
    @Override
    public XFixesChangeSaveSetRequest createRealRequest(Client requestingClient)
    {
        return new XFixesChangeSaveSetRequest(requestingClient, this);
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Each value is printed through its enum class, so the trace can show a name rather than a
        // bare number.
        protocolDebugBuilder.enumeration("mode",mode, SaveSetMode.class);
        protocolDebugBuilder.enumeration("target", target, SaveSetTargetType.class);
        protocolDebugBuilder.enumeration("map", map, SaveSetMapType.class);
        window.debugString(protocolDebugBuilder);
    }
}
