/*
 * Holds the fields shared by every X Generic Event: the extension's major opcode in the detail
 * slot, the length of trailing data and the extension's own event type. Subclasses add their own
 * layout after these fields. This class turns the opcode byte into an OpCode where one matches. It
 * prints the event type by name through the inherited getXgeEventCode, and falls back to the bare
 * number when no name is known.
 */
package com.meldavex.rx.xserver.clientconnector.event.xge;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for X Generic Events (event code 35). The detail byte carries the major opcode of the
 * extension that sent the event; length counts the 4-byte words beyond the 32-byte event, and
 * evType is the extension's own event type.
 */
public abstract class RawBaseGenericEvent extends RawEventWithSequence
{
    @DETAIL
    public final byte extension;

    @CARD32
    public final int length;

    @CARD16
    public final int evType;

    protected RawBaseGenericEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType)
    {
        super(clientIndex, EventCode.Generic, sendEvent, sequenceNumber);
        this.extension = extension;
        this.length = length;
        this.evType = evType;
    }

    /**
     * The extension's major opcode, unsigned.
     */
    @Override
    public int getDetail()
    {
        // Masking with 0xFF undoes Java's sign extension of the byte: a stored byte of -125 (0x83)
        // reads as 131.
        return extension & 0xFF;
    }

    @Override
    @Nullable
    public OpCode getXgeExtension()
    {
        // Returns null when no OpCode constant matches the unsigned opcode; debugEventDetail then
        // prints the plain number instead.
        return Enumerations.verifyEnum(OpCode.class, extension & 0xFF);
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t)
    {
        final OpCode opCode = getXgeExtension();
        // For a known opcode the log shows the name and number; otherwise it shows only the
        // unsigned value, never the signed byte.
        t.description("extension", (opCode != null) ? opCode.nameAndNumber() : Integer.toString(extension & 0xFF));
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        t.decimal("length", length);
        final Enum code = getXgeEventCode();
        // With a known code the log reads like Name (5); otherwise it reads just 5.
        t.description("event-type", (code != null) ? code + " (" + evType + ')' : Integer.toString(evType));
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawBaseGenericEvent that = (RawBaseGenericEvent) o;

        return extension == that.extension
            && length == that.length
            && evType == that.evType;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The signed byte goes into the hash as it is, not masked like getDetail. It stays
        // consistent with equals, which also compares the raw byte.
        result = 31 * result + extension;
        result = 31 * result + length;
        result = 31 * result + evType;
        return result;
    }
}
