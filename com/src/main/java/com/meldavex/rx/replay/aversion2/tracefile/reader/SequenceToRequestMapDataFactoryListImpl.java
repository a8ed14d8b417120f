/*
 * Stateless factory shared through INSTANCE; each build call returns a separate list-backed map,
 * so callers never share map state.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

public class SequenceToRequestMapDataFactoryListImpl implements SequenceToRequestMapDataFactory {

	public static final SequenceToRequestMapDataFactory INSTANCE = new SequenceToRequestMapDataFactoryListImpl();

	private SequenceToRequestMapDataFactoryListImpl() {
	}

	@Override
	public SequenceToRequestMapData build() {
		return new SequenceToRequestMapDataListImpl();
	}

}
