/*
 * An immutable, serializable snapshot of one client: an index, a sequence number and three boolean
 * flags stored as ints. Equality and hash cover all five values. debugString prints them in a
 * fixed order and shows each flag as true when it is nonzero.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
@SuppressWarnings({"DeserializableClassInSecureContext", "FieldAccessedSynchronizedAndUnsynchronized", "FieldMayBeFinal"})
public class RawCLIENT_STATE implements Serializable {
    @CARD32
    public final int index;

    // A long can hold the full unsigned CARD32 range, which an int cannot.
    @CARD32
    public final long sequenceNumber;

    // debugString reads any nonzero value as true, but equals compares the raw ints, so flags of 1
    // and 2 make objects unequal even though both print true.
    @ENUM(XBoolean.class)
    public final int gone;

    @ENUM(XBoolean.class)
    public final int closed;

    @ENUM(XBoolean.class)
    public final int destroyed;

    // The annotation marks padding in the protocol layout. Because the field is static, it is not
    // part of any instance and Java serialization skips it.
    @PAD8
    private static final int pad = 0;

    public RawCLIENT_STATE(int index, long sequenceNumber, int gone, int closed, int destroyed) {
        this.index = index;
        this.gone = gone;
        this.closed = closed;
        this.destroyed = destroyed;
        this.sequenceNumber = sequenceNumber;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("client ", index);
        t.decimal("sequence number", sequenceNumber);
        t.tboolean("gone", gone != 0);
        t.tboolean("closed", closed != 0);
        t.tboolean("destroyed", destroyed != 0);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawCLIENT_STATE that = (RawCLIENT_STATE) obj;

        // Each field is compared one by one, and the first difference returns false.
        if (closed != that.closed) return false;
        if (destroyed != that.destroyed) return false;
        if (gone != that.gone) return false;
        if (index != that.index) return false;
        if (sequenceNumber != that.sequenceNumber) return false;

        return true;
    }


    @Override
    public int hashCode() {
        int result = index;
        // Folds the 64-bit sequence number into 32 bits by XORing its high and low halves. With
        // index 1, sequence 5 and all flags 0, the hash is 36, then 1116, 34596 and finally
        // 1072476.
        result = 31 * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = 31 * result + gone;
        result = 31 * result + closed;
        result = 31 * result + destroyed;
        return result;
    }


}
