/*
 * Packs client connector start parameters without a network-logging flag: three XBoolean-tagged
 * integers, a display number and an array of extension op codes. The constructor sets them once,
 * and the debug writer, equality and hash code each read those same five fields in the same order
 * on top of the inherited event state.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Start a client connector by providing start parameters.
 */
@Historical
@EventProtocol(value = EventCode.StartClientConnector,
    hasClientIndex = false,
    hasSequenceNumber = false,
    hasServerIndex = false,
    hasSendEvent = false)
public class PseudoRawStartClientConnectorEvent_5_0_502 extends RawEvent
{
    /**
     * Raw Enumeration indicator
     */
    public @ENUM(XBoolean.class)  final int allowRemoteConnections;
    /**
     * The display number
     */
    public @INT32 final int displayNumber;
    /**
     * Raw Enumeration indicator
     */
    public @ENUM(XBoolean.class) final int fixedDisplayNumber;
    /**
     * Raw Enumeration indicator
     */
    public @ENUM(XBoolean.class) final int userAuthEnabled;
    /**
     * Array of supported extensions
     */
    public @SERIALIZE final OpCode[] extensions;

    /**
     * Complete Constructor
     */
    public PseudoRawStartClientConnectorEvent_5_0_502(
        int allowRemoteConnections,
        int displayNumber,
        int fixedDisplayNumber,
        int userAuthEnabled,
        OpCode[] extensions)
    {
        // Client index is fixed at 0, matching hasClientIndex = false in the annotation.
        super(0, EventCode.StartClientConnector, false);
        this.allowRemoteConnections = allowRemoteConnections;
        this.displayNumber = displayNumber;
        this.fixedDisplayNumber = fixedDisplayNumber;
        this.userAuthEnabled = userAuthEnabled;
        // Only the array reference is kept, so later edits to the caller's array change this
        // event's equality and hash.
        this.extensions = extensions;
    }

    @Override protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        // Flags are logged as their raw decimal values rather than XBoolean names.
        t.decimal("allow-remote-connections", allowRemoteConnections);
        t.decimal("display-number", displayNumber);
        t.decimal("fixed-display-number", fixedDisplayNumber);
        t.decimal("user-auth-enabled", userAuthEnabled);
        // A null extensions array is printed as "null"; otherwise each element's toString appears
        // in order.
        t.string("extensions", Arrays.deepToString(extensions));
    }

    @Override public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        PseudoRawStartClientConnectorEvent_5_0_502 event = (PseudoRawStartClientConnectorEvent_5_0_502) o;

        if (allowRemoteConnections != event.allowRemoteConnections)
            return false;
        if (displayNumber != event.displayNumber)
            return false;
        if (fixedDisplayNumber != event.fixedDisplayNumber)
            return false;
        if (userAuthEnabled != event.userAuthEnabled)
            return false;
        // Order matters here: arrays holding the same op codes in different positions are not
        // equal, while two null arrays are.
        if (!Arrays.equals(extensions, event.extensions))
            return false;

        return true;
    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        // Example: an inherited hash of 0 with allowRemoteConnections 1 gives 1, and a
        // displayNumber of 10 then gives 31*1+10 = 41.
        result = 31 * result + allowRemoteConnections;
        result = 31 * result + displayNumber;
        result = 31 * result + fixedDisplayNumber;
        result = 31 * result + userAuthEnabled;
        // A null array contributes 0, consistent with equals treating two null arrays as equal.
        result = 31 * result + (extensions != null ? Arrays.hashCode(extensions) : 0);
        return result;
    }
}
