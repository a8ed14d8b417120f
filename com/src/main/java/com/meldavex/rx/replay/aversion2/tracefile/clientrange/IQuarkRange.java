package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;

/**
 * Defines the public interface to a quark range
 */
public interface IQuarkRange {
    /**
     * Both tables come from the same open reply.
     */
    IQuarkTable getImTable();
    IQuarkTable getIcTable();
}
