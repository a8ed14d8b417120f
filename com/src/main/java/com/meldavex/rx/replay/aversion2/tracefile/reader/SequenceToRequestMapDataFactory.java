/*
 * Supplies a new SequenceToRequestMapData each time build is called.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

public interface SequenceToRequestMapDataFactory {

	SequenceToRequestMapData build();

}
