/*
 * Resolves an input method ID to its quark table for attribute parsing.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;

public interface ILookupQuarkTable {

    IQuarkTable lookupQuarkTable(int inputMethodID);
}
