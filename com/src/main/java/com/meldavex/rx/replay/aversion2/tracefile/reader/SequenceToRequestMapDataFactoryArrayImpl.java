/*
 * Stateless factory shared through INSTANCE; each build call returns a separate array-backed map,
 * so callers never share map state.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

public class SequenceToRequestMapDataFactoryArrayImpl implements SequenceToRequestMapDataFactory {

	public static final SequenceToRequestMapDataFactory INSTANCE = new SequenceToRequestMapDataFactoryArrayImpl();

	private SequenceToRequestMapDataFactoryArrayImpl() {
	}

	@Override
	public SequenceToRequestMapData build() {
		return new SequenceToRequestMapDataArrayImpl();
	}

}
