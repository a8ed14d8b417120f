/*
 * Wraps a 32-bit output identifier in which 0 means no output, and gives it value equality and a
 * debug rendering. Equality and the hash depend only on xid, so two instances with the same id are
 * interchangeable as map keys. debugString prints "None" for 0 and otherwise the id in
 * hexadecimal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A union of 0 or an OUTPUT.
 */
@DataTypeProtocol
public class RawOUTPUT implements Serializable {
    /**
     * Sent as a CARD32 with a 29-bit size annotation and XID translation; the value 0 is the "no
     * output" case of the union.
     */
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int xid;

    public static final RawOUTPUT[] EMPTY_ARRAY = new RawOUTPUT[0];

    public RawOUTPUT(int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "output");
    }

    /**
     * The label overload lets a containing structure print this id under its own field name; the
     * one-argument form uses "output".
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String header) {
        // For example, xid 0x400001 prints "OUTPUT 400001": Integer.toHexString adds no prefix and
        // treats a negative int as unsigned.
        if (xid == 0)
            t.description(header, "None");
        else
            t.description(header, "OUTPUT "+Integer.toHexString(xid));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawOUTPUT that = (RawOUTPUT) o;

        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        return xid;
    }
}
