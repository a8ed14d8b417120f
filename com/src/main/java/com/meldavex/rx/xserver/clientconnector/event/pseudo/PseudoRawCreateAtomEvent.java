/*
 * Carries the name of a created atom as a pseudo event with no sequence number, client index or
 * server index. Per its annotations the layout is a two-octet length followed by the name, whose
 * size STRING8 takes from that.length. The one-argument constructor derives the length from the
 * string and hands off to the two-argument one, which stores the pair as given. Equality and
 * hashing compare both values on top of the base class.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Pseudo event carrying the name of a created atom.
 */
@EventProtocol(value = EventCode.CreateAtom,
                hasSequenceNumber = false,
                hasClientIndex = false,
                hasServerIndex = false,
                hasSendEvent = false)
public class PseudoRawCreateAtomEvent extends RawEvent
{
    /** Length in octets of the atom's name */
    @CARD16
    public final int length;

    /** Textual name used to reference the atom */
    @STRING8(value = "that.length")
    @NotNull
    public final String atomName;
  //---------------------------------------------------------------------------
    public PseudoRawCreateAtomEvent(final String name)
    {
        // String.length counts chars, e.g. "WM_NAME" gives 7; a null name throws
        // NullPointerException here before the other constructor runs.
        this(name.length(), name);
    }
  //---------------------------------------------------------------------------
    public PseudoRawCreateAtomEvent(final int length, final @NotNull String atomName)
    {
        // Base client index 0, since the annotation declares no client index for this event.
        super(0, EventCode.CreateAtom, false);
        // Not checked against atomName, so a caller passing a mismatched pair stores it as given,
        // and such an event is unequal to one built from the same name alone.
        this.length = length;
        this.atomName = atomName;
    }
  //---------------------------------------------------------------------------
    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        t.decimal("Atom name length ", length);
        t.string("Atom name ", atomName);
    }
  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawCreateAtomEvent that = (PseudoRawCreateAtomEvent)o;

        // atomName is declared @NotNull, so it is dereferenced without a null check; both length
        // and name must match.
        return length == that.length && atomName.equals(that.atomName);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + length;
        // e.g. base 2, length 7: 31*2+7 = 69, then 31*69 plus the name's hash.
        result = 31 * result + atomName.hashCode();
        return result;
    }
}
