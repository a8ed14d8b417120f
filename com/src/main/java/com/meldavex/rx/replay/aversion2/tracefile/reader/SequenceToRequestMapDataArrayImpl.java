/*
 * Keeps registered requests in a fixed-size circular array so a sequence number can be found by
 * binary search. The live entries run from listStartIndex to listEndIndex inclusive. register
 * appends at the end, reuses the last slot for a retransmit of the same number, and drops the
 * oldest entry when the array is full. When a new number is lower than the last one,
 * wrapPointIndex marks the slot where a new ascending run begins, and find uses that mark to
 * choose which sorted run to search. discardToSequence and clear move the start forward and null
 * the released slots.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.replay.aversion2.tracefile.packet.IHasSequenceNumber;
import com.meldavex.rx.xserver.dix.structures.Mask;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SequenceToRequestMapDataArrayImpl extends SequenceToRequestMapBase {

	/**
	 * Also the array length, so size() can equal it exactly; register depends on that when it
	 * frees a slot before moving the end.
	 */
	private static final int ARRAY_SIZE = Mask.SHORT_MASK;

	@NotNull
	private final IHasSequenceNumber[] sequenceMap = new IHasSequenceNumber[ARRAY_SIZE];

	/**
	 * Inclusive physical bounds of the live entries; listEndIndex is -1 only when the map is
	 * empty.
	 */
	private int listStartIndex = 0;
	private int listEndIndex = -1;
	/**
	 * Slot of the first entry after a sequence number decreased, or -1 when there is none. Entries
	 * from listStartIndex up to just before it ascend, and so do entries from it to listEndIndex.
	 */
	private int wrapPointIndex = -1;


	@Override
	public void register(IHasSequenceNumber request) {

		boolean wrap = false;

		// A number lower than the last entry counts as a wrap. The entries from the start through
		// the previous wrap point's slot are then dropped, so only one wrap point is tracked at a
		// time.
		if (size() > 0 && sequenceMap[listEndIndex].getSequenceNumber() > request.getSequenceNumber()) {
			wrap = true;

			// Discard those holding onto obsolete sequence #s.
			if (wrapPointIndex != -1) {
				// Exclusive end of the range to drop; if it lies at or before the start
				// physically, the range crosses the array end and is cleared in two parts.
				int endIndex = wrapPointIndex + 1;
				if (endIndex <= listStartIndex) {
					discardPhysicalRange(listStartIndex, sequenceMap.length);
					discardPhysicalRange(0, endIndex);
				} else {
					discardPhysicalRange(listStartIndex, endIndex);
				}
				// An end equal to the array length wraps back to slot 0.
				listStartIndex = endIndex >= sequenceMap.length ? 0 : endIndex;
			}
		}

		// Clear out the next full spot, so we can bump and not get ambiguity.
		if (size() >= ARRAY_SIZE) {
			// Example: start 5 and end 4 mean the array is full, and size() returns its length.
			// Moving the end to 5 without first dropping slot 5 would make size() return 1.
			discardPhysicalRange(listStartIndex, listStartIndex + 1);
			listStartIndex = bumpIndex(listStartIndex);
		}

		// Maybe this is a retransmit.  Use the same if so, otherwise bump to next.
		if (size() <= 0 || sequenceMap[listEndIndex].getSequenceNumber() != request.getSequenceNumber()) {
			listEndIndex = bumpIndex(listEndIndex);
		}

		if (wrap) {
			// The new entry starts the post-wrap run and replaces any earlier wrap point.
			wrapPointIndex = listEndIndex;
		}

		sequenceMap[listEndIndex] = request;
	}


	/**
	 * Advances a physical index by one and wraps from the last slot to 0.
	 */
	private int bumpIndex(int index) {
		index++;
		if (index >= sequenceMap.length) {
			index = 0;
		}
		return index;
	}


	@Override
	public void discardToSequence(long sequenceNumber) {
		// An absent number makes find return -1, which leaves the map unchanged; otherwise the
		// matched entry becomes the new first entry.
		discardFromStartToGivenIndex(find(sequenceNumber));
	}


	/**
	 * Nulls the slots from listStartIndex up to but not including index, then makes index the
	 * start.
	 */
	private void discardFromStartToGivenIndex(int index) {
		if (index < 0) {
			return;
		}

		if (listStartIndex <= listEndIndex) {
			discardPhysicalRange(listStartIndex, index);
		}

		// Remember, this value is inclusive, so when we are adjacent, listStartIndex==index+1.
		else if (index < listStartIndex) {
			// The storage wraps and index lies physically before the start, so the slots are
			// cleared up to the array end and then from slot 0 up to index.
			discardPhysicalRange(listStartIndex, sequenceMap.length);
			discardPhysicalRange(0, index);
		} else {
			discardPhysicalRange(listStartIndex, index);
		}

		listStartIndex = index;
	}


	/**
	 * Clears the half-open range [start, end) and forgets the wrap point if it falls inside,
	 * because its entry is gone.
	 */
	private void discardPhysicalRange(int start, int end) {
		Arrays.fill(sequenceMap, start, end, null);
		if (wrapPointIndex >= start && wrapPointIndex < end) {
			wrapPointIndex = -1;
		}
	}


	@Override
	public IHasSequenceNumber lookup(long sequenceNumber) {
		IHasSequenceNumber result;

		int index = find(sequenceNumber);
		result = index >= 0 ? sequenceMap[index] : null;
		return result;
	}


	@Override
	@Nullable
	public IHasSequenceNumber lookupLast() {
		return size() > 0 ? sequenceMap[listEndIndex] : null;
	}


	@Override
	public IHasSequenceNumber getFirst() {
		return size() > 0 ? sequenceMap[listStartIndex] : null;
	}


	@Override
	public void clear() {
		// Runs the same discard path up to the last entry, then resets the indices to the empty
		// layout that size() reads as 0.
		super.clear();

		discardFromStartToGivenIndex(listEndIndex);

		listStartIndex = 0;
		listEndIndex = -1;
		wrapPointIndex = -1;
	}

	/**
	 * Orders entries by ascending sequence number, which matches the order inside each run and
	 * lets Arrays.binarySearch use it.
	 */
	private static Comparator<IHasSequenceNumber> comparator = new Comparator<IHasSequenceNumber>() {
		@Override
		public int compare(IHasSequenceNumber o1, IHasSequenceNumber o2) {
			if (o1.getSequenceNumber() < o2.getSequenceNumber()) {
				return -1;
			}
			if (o1.getSequenceNumber() == o2.getSequenceNumber()) {
				return 0;
			}
			return 1;
		}
	};

	/**
	 * Returns the physical slot that holds sequenceNumber, or -1 if it is absent.
	 */
	private int find(final long sequenceNumber) {
		if (size() == 0) {
			return -1;
		}

		// Check each boundary, not always recommended, but it'll ensure we are more efficient
		// in the best cases.
		if (sequenceMap[listEndIndex].getSequenceNumber() == sequenceNumber) {
			return listEndIndex;
		}

		if (sequenceMap[listStartIndex].getSequenceNumber() == sequenceNumber) {
			return listStartIndex;
		}

		int start = listStartIndex;
		int end = listEndIndex;

		// A wrap point at the start means the whole list is one ascending run and needs no split.
		// Otherwise a number at or below the last entry's number belongs to the post-wrap run.
		if (wrapPointIndex != -1 && wrapPointIndex != listStartIndex) {
			if (sequenceNumber <= sequenceMap[listEndIndex].getSequenceNumber()) {
				start = wrapPointIndex;
			} else {
				end = wrapPointIndex - 1;
				// A wrap point at slot 0 puts the end of the pre-wrap run at the last array slot.
				if (end < 0) {
					end += sequenceMap.length;
				}
			}
		}

		// The chosen run crosses the array end, so the last slot's number decides which side to
		// search. Example: with start 10 and end 3, a number at or below the last slot's number is
		// searched from 10 to the last slot, and any other number from 0 to 3.
		if (end < start) {
			if (sequenceNumber <= sequenceMap[sequenceMap.length - 1].getSequenceNumber()) {
				end = sequenceMap.length - 1;
			} else {
				start = 0;
			}
		}

		// Search key that carries only the sequence number, for use with comparator.
		IHasSequenceNumber key = new IHasSequenceNumber() {
			public long getSequenceNumber() {
				return sequenceNumber;
			}
		};

		// toIndex is exclusive, hence end + 1. A miss gives a negative insertion point, which is
		// returned as -1.
		int result = Arrays.binarySearch(sequenceMap, start, end + 1, key, comparator);
		if (result < 0) {
			result = -1;
		}
		return result;
	}


	@Override
	public int size() {
		if (listEndIndex == -1) {
			return 0;
		}

		// Example with array length L: start L-2 and end 1 give 4 - L, which is corrected to 4.
		// When end + 1 equals start the raw result is 0, which is read as full (L).
		int result = (listEndIndex + 1) - listStartIndex;
		if (result <= 0) {
			result += sequenceMap.length;
		}
		return result;
	}

}
