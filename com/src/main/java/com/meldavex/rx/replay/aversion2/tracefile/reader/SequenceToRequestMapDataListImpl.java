/*
 * Keeps registered requests in arrival order in a linked list and answers lookups by scanning from
 * the newest entry backward. register appends and trims the oldest entry once the list passes
 * Mask.SHORT_MASK entries. discardToSequence removes every entry older than the newest match.
 * clear empties both the base state and the list.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.replay.aversion2.tracefile.packet.IHasSequenceNumber;
import com.meldavex.rx.xserver.dix.structures.Mask;

import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SequenceToRequestMapDataListImpl extends SequenceToRequestMapBase {

	@NotNull
	protected final LinkedList<IHasSequenceNumber> sequenceMap = new LinkedList<IHasSequenceNumber>();


	@Override
	public void register(IHasSequenceNumber request) {
		sequenceMap.add(request);

		// Each call adds one entry, so removing one keeps the size at most Mask.SHORT_MASK.
		if (sequenceMap.size() > Mask.SHORT_MASK)
			sequenceMap.removeFirst();
	}


	@Override
	public void discardToSequence(final long sequenceNumber) {
		// Walks from newest to oldest. After the first match, every remaining iterator step is an
		// older entry and is removed, so the match itself stays. With no match, nothing is
		// removed.
		Iterator<IHasSequenceNumber> iter = sequenceMap.descendingIterator();
		while (iter.hasNext()) {
			IHasSequenceNumber packet = iter.next();
			if (isSequenceMatch(sequenceNumber, packet)) {
				while (iter.hasNext()) {
					iter.next();
					iter.remove();
				}
				break;
			}
		}
	}


	@Override
	public IHasSequenceNumber lookup(long sequenceNumber) {
		IHasSequenceNumber result = null;
		// The scan runs newest first, so a sequence number registered twice returns the later
		// entry; an absent number gives null.
		Iterator<IHasSequenceNumber> iter = sequenceMap.descendingIterator();
		while (iter.hasNext()) {
			IHasSequenceNumber packet = iter.next();
			if (isSequenceMatch(sequenceNumber, packet)) {
				result = packet;
				break;
			}
		}
		return result;
	}


	@Override
	@Nullable
	public IHasSequenceNumber lookupLast() {
		if (sequenceMap.size() == 0) {
			return null;
		}
		return sequenceMap.getLast();
	}


	@Override
	public int size() {
		return sequenceMap.size();
	}


	@Override
	public IHasSequenceNumber getFirst() {
		if (sequenceMap.size() > 0) {
			return sequenceMap.get(0);
		}
		return null;
	}


	@Override
	public void clear() {
		super.clear();
		sequenceMap.clear();
	}


	/**
	 * @param sequenceNumber Compare sequence packet sequence against this sequence number.
	 * @param packet The packet containing the sequence number to be used in the comparison.
	 * @return True if the given packet's sequence number matches the given sequence.
	 */
	private boolean isSequenceMatch(final long sequenceNumber, IHasSequenceNumber packet) {
		return sequenceNumber == packet.getSequenceNumber();
	}

}
