/*
 * Chooses a candidate by weighted round robin and returns its position in the caller's array. Each
 * call wraps the candidates with their original indexes and sorts them heaviest first. It then
 * scans from the saved position for one whose weight reaches the current threshold. When a
 * candidate falls short, the scan restarts at the top and the threshold drops by one, so heavier
 * candidates are chosen more often. The position and threshold are kept between calls.
 */
package com.meldavex.rx.service.domain.node;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class WeightedRoundRobinStrategy implements SelectionStrategy<LoadBalanceCriteria> {

    private static final Logger logger = LogManager.getLogger();

	private final int minWeight;
	private final int maxWeight;

	/**
	 * These two fields carry the rotation from one call to the next, so the results depend on the
	 * order of calls on one instance.
	 */
	private volatile int nextIndex;
	private volatile int currentWeight;


	public WeightedRoundRobinStrategy(int minWeight, int maxWeight) {
		this.minWeight = minWeight;
		this.maxWeight = maxWeight;

		this.nextIndex = 0;
		this.currentWeight=this.maxWeight;
	}

	@Override
	public int getBest(@NotNull LoadBalanceCriteria[] candidates) {
        if ( candidates.length == 0 ) {
            logger.debug("No items to weigh!");
            return -1;
        }
        
        // first collect up the candidates with their original indexes
        // so we don't lose the index knowledge when we sort
        WeightedItem[] items = new WeightedItem[candidates.length];
        for (int i = 0; i < candidates.length; i++) {
            items[i] = new WeightedItem(candidates[i], i);
        }

        // now sort them in order with the highest weight at the beginning
        Arrays.sort(items, new WeightComparator());

        // A smaller candidate array than last time could leave the saved position out of range, so
        // it is clamped to the last item.
        if ( nextIndex >= items.length ) {
            nextIndex = items.length - 1;
        }

        // if at the beginning and currentWeight == maxWeight
        if ( nextIndex == 0 ) {
            // On a fresh cycle, a threshold still at maxWeight is lowered to the top weight. This
            // keeps a threshold above every item from wasting rounds of decrements.
            if ( currentWeight == maxWeight ) {
                int weightCheck = items[0].getWeight();
                if ( currentWeight > weightCheck ) {
                    currentWeight = weightCheck;
                }
            }
        }

        // The loop ends because the top item always meets any threshold it reaches after a
        // decrement or a reset. For example, with weights 3, 1, 2 and limits 1 to 5, successive
        // calls return 0, 0, 2, 0, 2, 1.
        for (;;) {
            LoadBalanceCriteria item = items[nextIndex];
            if ( item.getWeight() >= currentWeight ) {
                int bestIndex = nextIndex;
                // The position wraps to 0 after the last item.
                nextIndex = ++nextIndex % items.length;
                return items[bestIndex].getIndex();
            }

            // drop to a lower weight
            nextIndex = 0;
            currentWeight--;
            // Below minWeight the cycle restarts from maxWeight, or from the top weight if that is lower.
            if ( currentWeight < this.minWeight) {
                currentWeight = Math.min(maxWeight, items[0].getWeight());
            }
        }
    }

    /**
     * Pairs a criteria with its index in the caller's array and delegates every getter, so sorting
     * does not lose that index.
     */
    private static class WeightedItem implements LoadBalanceCriteria {
        private final LoadBalanceCriteria criteria;
        private final int index;

        private WeightedItem(LoadBalanceCriteria criteria, int index) {
            this.criteria = criteria;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public float getCPULoad() {
            return criteria.getCPULoad();
        }

        @Override
        public long getMemUsage() {
            return criteria.getMemUsage();
        }

        @Override
        public int getMemUsagePct() {
            return criteria.getMemUsagePct();
        }

        @Override
        public int getWeight() {
            return criteria.getWeight();
        }

        @Override
        public long ping() {
            return criteria.ping();
        }
    }
}
