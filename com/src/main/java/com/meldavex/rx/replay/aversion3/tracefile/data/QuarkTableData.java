/*
 * Wraps a map from quark ID to Quark in a read-only view and answers IQuarkTable lookups from it.
 */
package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.Quark;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A read-only quark table keyed by quark ID.
 */
public class QuarkTableData implements IQuarkTable {
    private final Map<Integer, Quark> table;

    public QuarkTableData(HashMap<Integer, Quark> table) {
        // The map is wrapped, not copied, so later changes to the caller's HashMap still show
        // through this table.
        this.table = Collections.unmodifiableMap(table);
    }

    @Override
    public Quark getQuark(int quarkID) {
        // An ID with no entry gives null.
        return table.get(quarkID);
    }
}
