/*
 * Describes one visual as sent in the protocol: its id, class, bits per RGB value, colormap size
 * and three colour masks. debugString writes the fields in that order, with the masks in hex and
 * the class as a VisualClass name. equalsExceptXID compares every field except the id, and equals
 * adds the id check on top of it. hashCode mixes the id's hash with all six int fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
@DataTypeProtocol
public class RawVISUAL implements Serializable {
    @NotNull public final RawVISUALID visualID;
    @CARD8  public final int visualClass;
    @CARD8  public final int bitsPerRGBValue;
    @CARD16 public final int maxColormapEntries;
    @CARD32 public final int redMask;
    @CARD32 public final int greenMask;
    @CARD32 public final int blueMask;
    /**
     * Static and fixed at zero, so it is not part of any instance's state, equality or hash.
     */
    @PAD32 private static final int pad = 0;

    public RawVISUAL(@NotNull final RawVISUALID visualID,
                     final int visualClass,
                     final int bitsPerRGBValue,
                     final int maxColormapEntries,
                     final int redMask,
                     final int greenMask,
                     final int blueMask ) {
        this.visualID             = visualID;
        this.visualClass          = visualClass;
        this.bitsPerRGBValue      = bitsPerRGBValue;
        this.maxColormapEntries   = maxColormapEntries;
        this.redMask              = redMask;
        this.greenMask            = greenMask;
        this.blueMask             = blueMask;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        visualID.debugString(t,"visual-id");
        t.enumeration("class",visualClass, VisualClass.class);
        t.decimal("bits-per-rgb-value",bitsPerRGBValue);
        t.decimal("colormap-entries",maxColormapEntries);
        t.hexInt("red-mask",redMask);
        t.hexInt("green-mask",greenMask);
        t.hexInt("blue-mask",blueMask);
    }

    /**
     * Compares class, bits per RGB value, colormap entries and the three masks; visualID is not
     * compared, so two visuals with different ids but identical properties return true.
     */
    public boolean equalsExceptXID(final RawVISUAL rawVISUAL) {
        return bitsPerRGBValue == rawVISUAL.bitsPerRGBValue &&
                blueMask == rawVISUAL.blueMask &&
                greenMask == rawVISUAL.greenMask &&
                maxColormapEntries == rawVISUAL.maxColormapEntries &&
                redMask == rawVISUAL.redMask &&
                visualClass == rawVISUAL.visualClass;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        final RawVISUAL that = (RawVISUAL)obj;
        // The int comparisons run first, and the id's equals is consulted only when every other
        // field already matches.
        return equalsExceptXID(that) && visualID.equals(that.visualID);
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain; for example, an id hash of 1 and a visualClass of 4 give
        // 31*1+4 = 35 before the next field is folded in.
        int result = visualID.hashCode();
        result = 31 * result + visualClass;
        result = 31 * result + bitsPerRGBValue;
        result = 31 * result + maxColormapEntries;
        result = 31 * result + redMask;
        result = 31 * result + greenMask;
        result = 31 * result + blueMask;
        return result;
    }
}
