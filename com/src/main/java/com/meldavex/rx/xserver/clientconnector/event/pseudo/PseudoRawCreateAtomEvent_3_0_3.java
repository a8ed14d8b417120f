/*
 * Older form of the created-atom pseudo event that behaves like the current one except that the
 * length is declared CARD8, one octet, instead of CARD16. Neither constructor limits length to the
 * 0 to 255 a single octet holds; the int keeps whatever value is given or derived. As in the
 * current form, the one-argument constructor derives the length from the name and delegates to the
 * two-argument one. Equality, hashing and debug output all cover both the length and the name.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * (historical) -- Pseudo event carrying the name of a created atom, with a one-octet name length.
 */
@Historical
@EventProtocol(value = EventCode.CreateAtom,
                hasSequenceNumber = false,
                hasClientIndex = false,
                hasServerIndex = false,
                hasSendEvent = false)
public class PseudoRawCreateAtomEvent_3_0_3 extends RawEvent
{
    /** Length in octets of the atom's name */
    @CARD8
    public final int length;

    /** Textual name used to reference the atom */
    @STRING8(value = "that.length")
    @NotNull
    public final String atomName;
  //---------------------------------------------------------------------------
    public PseudoRawCreateAtomEvent_3_0_3(final String name)
    {
        // An atom named "PRIMARY" gets length 7; a 300-char name would give 300, which is stored
        // as is.
        this(name.length(), name);
    }
  //---------------------------------------------------------------------------
    public PseudoRawCreateAtomEvent_3_0_3(final int length, final @NotNull String atomName)
    {
        // Base client index 0, matching the annotation's lack of a client index.
        super(0, EventCode.CreateAtom, false);
        // Stored without comparing it to atomName.length(), so the caller must keep the two
        // consistent.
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
        // getClass means the current CreateAtom form with the same name and length is never equal
        // to this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawCreateAtomEvent_3_0_3 that = (PseudoRawCreateAtomEvent_3_0_3)o;

        // atomName is @NotNull, so equals calls it directly; both fields must match.
        return length == that.length && atomName.equals(that.atomName);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + length;
        // e.g. base 3, length 7: 31*3+7 = 100, then 31*100 plus the name's hash.
        result = 31 * result + atomName.hashCode();
        return result;
    }
}
