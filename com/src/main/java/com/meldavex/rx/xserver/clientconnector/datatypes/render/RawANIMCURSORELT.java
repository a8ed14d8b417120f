/*
 * Immutable protocol value pairing a cursor with a delay. It provides value equality and a debug
 * dump that prints the cursor indented beneath the element name.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawANIMCURSORELT implements Serializable {
    public static final int QUADS = 2;

    public final RawCURSOR cursor;
    /**
     * CARD32 is unsigned, so it is kept in a long, because an int could not hold values above
     * 2147483647.
     */
    @CARD32 public final long delay;

    public RawANIMCURSORELT(RawCURSOR cursor, long delay) {
        this.cursor = cursor;
        this.delay = delay;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawANIMCURSORELT that = (RawANIMCURSORELT) obj;

        if (delay != that.delay) {
            return false;
        }
        return !(cursor != null ? !cursor.equals(that.cursor) : that.cursor != null);

    }

    @Override
    public int hashCode() {
        int result = cursor != null ? cursor.hashCode() : 0;
        // Folds the high and low 32 bits of delay together, the same mix Long.hashCode uses.
        result = 31 * result + (int) (delay ^ (delay >>> 32));
        return result;
    }

    /**
     * Expects a non-null cursor; the indent of 4 is undone at the end so that later output keeps
     * its level.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name,"");
        t.indent(4);
        cursor.debugString(t);
        t.decimal("delay",(int)delay);
        t.indent(-4);
    }
}
