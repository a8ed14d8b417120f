/*
 * Wraps a pointer event mask as a set of Event values, with validation, set conversion and
 * equality supplied by RawSETofEnum.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE"}, justification = "Implemented by base class")
public class RawSETofPOINTER_EVENT extends RawSETofEnum<Event> {

    // Bit mask with all of the upper sixteen bits set, plus bits 0, 1 and 15.
    public static final int INVALID_POINTER_EVENT_BITS = 0xffff8003;

    @CARD16
    public final @AUTO_CACHE int value;

    public RawSETofPOINTER_EVENT(final int value) {
        super(Event.class);
        // The value is kept as given, with no 16-bit check or masking, so getValue can return bits
        // above bit 15.
        this.value = value;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        t.enumSet("event-mask", value, Event.class);
    }

    @Override
    public int getValue() {
        return value;
    }
}
