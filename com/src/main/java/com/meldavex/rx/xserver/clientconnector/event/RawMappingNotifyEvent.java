/*
 * Holds one decoded MappingNotify event: which mapping changed, the first keycode and the number
 * of keycodes affected, plus sequence data from RawEventWithSequence. No getEventWindow override
 * appears here, so window routing is whatever the superclass provides. equals and hashCode add
 * these three fields to the superclass comparison, and debugEventData prints the keycode range
 * only for keyboard changes.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.dix.structures.MappingType;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.MappingNotify)
public class RawMappingNotifyEvent extends RawEventWithSequence {

    /**
     * Compared against MappingType ordinals, and named through that enum in debug output.
     */
    public final
    @CARD8
    int request;

    public final
    @NotNull
    RawKEYCODE firstKeyCode;

    public final
    @CARD8
    int count;

    /**
     * Annotated as 25 bytes of padding; static, so it carries no per-instance data.
     */
    @PAD8(25)
    private static final int pad = 0;

    public RawMappingNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int request, @NotNull final RawKEYCODE firstKeyCode, int count) {
        super(clientIndex, EventCode.MappingNotify, sendEvent, sequenceNumber);

        this.request = request;
        this.firstKeyCode = firstKeyCode;
        this.count = count;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMappingNotifyEvent that = (RawMappingNotifyEvent) o;

        if (count != that.count) return false;
        if (request != that.request) return false;
        if (!firstKeyCode.equals(that.firstKeyCode)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + request;
        result = 31 * result + firstKeyCode.hashCode();
        result = 31 * result + count;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("request", request, MappingType.class);
        // The keycode range is printed only when request equals the Keyboard ordinal; for any
        // other request only the request line appears, though firstKeyCode and count still take
        // part in equals and hashCode.
        if(request == MappingType.Keyboard.ordinal()) {
            firstKeyCode.debugString(t, "first-keycode");
            t.decimal("count", count & Mask.BYTE_MASK);
        }
    }
}
