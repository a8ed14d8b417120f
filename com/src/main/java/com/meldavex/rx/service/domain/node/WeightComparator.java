/*
 * Orders load-balance criteria by descending weight: the heavier one compares as smaller. Weights
 * 5 and 2 give -1, so a sort puts 5 first.
 */
package com.meldavex.rx.service.domain.node;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class WeightComparator implements Comparator<LoadBalanceCriteria>, Serializable {

	@Override
	public int compare(@NotNull LoadBalanceCriteria o1, LoadBalanceCriteria o2) {
		if(o1.getWeight() < o2.getWeight()) {
			return 1;
		}
		else if(o1.getWeight() > o2.getWeight()) {
			return -1;
		}
		else {
			return 0;
		}
	}
}
