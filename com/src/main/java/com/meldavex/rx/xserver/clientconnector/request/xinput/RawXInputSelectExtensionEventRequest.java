/*
 * Carries the window and event-class list of an XInput select-extension-event request.
 * createRealRequest passes the client and this record to XInputSelectExtensionEventRequest, the
 * trace prints every field, and equals and hashCode compare count, wid and the events contents.
 * The events annotation names count as the array's length field and CARD32 as the wire type of
 * each element.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSelectExtensionEventRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * alternative to xcb_xinput_select_extension_event_request_t
 */
public class RawXInputSelectExtensionEventRequest extends RawExtensionRequest<XInputOpCode> {

    /** The window to select the events for */
    @NotNull
    public final RawWINDOW wid;

    /** The number of event-classes in the input list */
    @CARD16
    public final int count;

    /** pad */
    @PAD16
    @SuppressWarnings("unused")
    private static final int pad=0;

    /** The event-classes */
    @OBJECT_ARRAY(value = "that.count", rawType = WireTypeEnum.CARD32)
    public final int[] events;

    /**
     * Stores all arguments as given, with events kept by reference, so later changes to the
     * caller's array show through. Only wid is annotated NotNull, and count is kept separately
     * from events.length.
     */
    public RawXInputSelectExtensionEventRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid,
                                                int count, int[] events) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSelectExtensionEvent, sequenceNumber);

        this.wid = wid;
        this.count = count;
        this.events = events;
    }

    /**
     * Traces the window, then the count, then the array, matching field order.
     */
    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        wid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("count", count);
        protocolDebugBuilder.array("events",events);
    }

    @NotNull
    @Override
    public XInputSelectExtensionEventRequest createRealRequest(Client client) {
        return new XInputSelectExtensionEventRequest(client,this);
    }

    /**
     * Base-class state is checked first. Arrays.equals treats two null events arrays as equal and
     * a null array as unequal to any non-null one.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputSelectExtensionEventRequest that = (RawXInputSelectExtensionEventRequest) o;

        if (count != that.count) return false;
        if (!wid.equals(that.wid)) return false;
        if (!Arrays.equals(events, that.events)) return false;

        return true;
    }

    /**
     * A null events array hashes as 0, which matches equals treating two null arrays as equal.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        // For count 2 added to a running value r, the step gives 31*r + 2 before the events hash
        // is folded in.
        result = 31 * result + count;
        result = 31 * result + (events != null ? Arrays.hashCode(events) : 0);
        return result;
    }
}
