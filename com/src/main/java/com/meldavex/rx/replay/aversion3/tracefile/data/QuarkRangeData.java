package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IQuarkRange;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;

/**
 * The quark tables of one input method that apply to the packets between a starting and an ending offset.
 */
public class QuarkRangeData implements IQuarkRange {

    /**
     * These fields are protected so QuarkRangesByInputMethodID, in the same package, can compare
     * offsets without getters. Both offset bounds are inclusive. The tables are exposed only
     * through IQuarkTable.
     */
    protected final int inputMethodID;
    protected final long startingOffset;
    protected final long endingOffset;

    public final QuarkTableData imTable;
    public final QuarkTableData icTable;

    /**
     * Constructor.
     * @param inputMethodID The ID of the Input Method this range applies to.
     * @param startingOffset The first packet offset this range applies to (inclusive)
     * @param endingOffset The last packet offset this range applies to (inclusive)
     * @param imTable - The Input Method quark table for this range.
     * @param icTable - The Input Context quark table for this range.
     */
    public QuarkRangeData(int inputMethodID, long startingOffset, long endingOffset, QuarkTableData imTable, QuarkTableData icTable) {
        this.inputMethodID = inputMethodID;
        this.startingOffset = startingOffset;
        this.endingOffset = endingOffset;
        this.imTable = imTable;
        this.icTable = icTable;
    }


    @Override
    public IQuarkTable getImTable() {
        return imTable;
    }

    @Override
    public IQuarkTable getIcTable() {
        return icTable;
    }

}
