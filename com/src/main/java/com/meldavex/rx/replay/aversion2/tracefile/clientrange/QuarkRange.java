package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import com.meldavex.rx.replay.aversion3.tracefile.data.QuarkRangeData;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.QuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenReply;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Reflects a 'window' of time (by byte offset) in which a quark is valid.
 * This data structure holds both the IM and the IC quark tables.
 */
public class QuarkRange implements IQuarkRange, Serializable {

    /**
     * The id of the input method whose table is implemented by this quark range
     */
    protected final int inputMethodID;

    protected final long  startingOffset;
    protected long endingOffset;

    @NotNull
    public final QuarkTable imTable;
    @NotNull
    public final QuarkTable icTable;

    /**
     * The window is open-ended until setEndingOffset closes it. Both tables are loaded once, from
     * the reply's IM and IC attribute lists.
     */
    public QuarkRange(int inputMethodID, long offset, RawXimOpenReply reply) {
        this.inputMethodID = inputMethodID;
        this.startingOffset = offset;
        this.endingOffset = Long.MAX_VALUE;   // initially defaults to max value
        imTable = new QuarkTable();
        icTable = new QuarkTable();

        // load the IM and IC attributes of the open reply
        imTable.load(reply.getImAttrList());
        icTable.load(reply.getIcAttrList());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuarkRange that = (QuarkRange) o;

        // endingOffset is mutable, so closing a range changes both its equality and its hash. This
        // matters if the range is held in a hashed collection.
        return endingOffset == that.endingOffset &&
                inputMethodID == that.inputMethodID &&
                startingOffset == that.startingOffset &&
                icTable.equals(that.icTable) &&
                imTable.equals(that.imTable);
    }

    @Override
    public int hashCode() {
        int result =         inputMethodID;
        // A long is folded into an int by xor-ing its two halves. For example, Long.MAX_VALUE
        // gives 0x7FFFFFFF80000000, which casts to Integer.MIN_VALUE.
        result = 31 * result + (int) (startingOffset ^ (startingOffset >>> 32));
        result = 31 * result + (int) (endingOffset ^ (endingOffset >>> 32));
        result = 31 * result + imTable.hashCode();
        result = 31 * result + icTable.hashCode();
        return result;
    }

    protected void setEndingOffset(long offset) {
        this.endingOffset = offset;
    }

    @Override
    public IQuarkTable getImTable() {
        return imTable;
    }

    @Override
    public IQuarkTable getIcTable() {
        return icTable;
    }

    /**
     * The tables are built into the data object, so later changes here do not reach the returned
     * QuarkRangeData.
     */
    public QuarkRangeData build() {
        return new QuarkRangeData(inputMethodID, startingOffset, endingOffset, imTable.build(), icTable.build());
    }
}
