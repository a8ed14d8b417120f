package com.meldavex.rx.service.domain.node;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class SortedStrategy<T> implements SelectionStrategy<T> {

	/**
	 * Any other flag value takes the descending branch in getBest.
	 */
	public static final int ASCENDING = -1;
	public static final int DESCENDING = 1;

	private final Comparator<T> comparator;
	private final int sortFlag;

	/**
	 *
	 * @param comparator the comparator for comparing elements
	 * @param sortFlag is -1 for sort ascending and 1 for sort descending.
	 */
	public SortedStrategy(Comparator<T> comparator,int sortFlag) {
		this.comparator = comparator;
		this.sortFlag = sortFlag;
	}

	@Override
	public int getBest(@NotNull T[] candidates) {
		// An empty array returns -1 without calling the comparator.
		int bestIndex= -1;
		if(candidates.length > 0) {
			bestIndex=0;
			for(int i=1;i<candidates.length;i++) {
				//if sort ascending
				if(sortFlag == ASCENDING) {
					// Keeps the candidate the comparator ranks lowest; the strict comparison keeps
					// the earliest of equal candidates.
					if(comparator.compare(candidates[i],candidates[bestIndex]) <0) {
						bestIndex=i;
					}
				}
				//if sort descending
				else {
					// Keeps the candidate the comparator ranks highest, again keeping the earliest
					// on ties.
					if(comparator.compare(candidates[bestIndex],candidates[i]) <0) {
						bestIndex=i;
					}
				}
			}

		}
		return bestIndex;
	}

}
