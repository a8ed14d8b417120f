package com.meldavex.rx.util.monitor.collector;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

final class GCTimeSpanData
{
	// The time at which the span ends
	public final long spanTime;

	/**
	 * The length of this GC span, in milliseconds.
	 * When thrashing is possible, it is measured from the end of the first effective event.
	 */
	public final int spanMS;

	/**
	 * The GCEvent information used to create this span.
	 */
	public final List<GCEventData> gcEvents;

	/**
	 * The ratio of total GC time to total elapsed time over the non-full collections.
	 */
	public final float avgGCToElapsedRatio;

	/**
	 * The ratio of total GC time to total process time over the non-full collections.
	 */
	public final float avgGCToProcessRatio;

	/**
	 * The average used percentage over the non-full collections.
	 */
	public final float avgUsedPercent;

	/**
	 * The average released ratio over the non-full collections.
	 * This can be a negative value.
	 */
	public final float avgReleasedRatio;

	/**
	 * The number of full collections within the span.
	 */
	public final int fullCollectionCount;

	/**
	 * The current level of activity for GC for the span.
	 */
	public final GCLevel gcLevel;

	/**
	 * Contains relevant information about the previous span of time.
	 * Full collections are counted but left out of the averages.
	 *
	 * @param gcEvents The list of GCEventData from the previous collection.
	 * @param spanTime The time the span of time following the previous
	 *                 GCEventData ended (or current time). Used when calculating
	 *                 when a thrashing condition may be reached.
	 * @param spanMS   The length of the span in milliseconds, used when
	 *                 thrashing is not possible.
	 * @param currentUsedPercent  The current used percentage.
	 *                             Only used when no legitimate values are available.
	 * @param currentPoolAtCapacity Whether the pool is currently at capacity.
	 *                              Only used when there is no non-full collection event.
	 */
	GCTimeSpanData(List<GCEventData> gcEvents, long spanTime, int spanMS, float currentUsedPercent,
				   boolean currentPoolAtCapacity)
	{
		// The contents of gcEvents could change, so copy the list
		this.gcEvents = new ArrayList<GCEventData>(gcEvents);

		{
			// Finds the most recent non-full collection; its capacity flag wins, and
			// currentPoolAtCapacity is used only when the list is empty or holds only full
			// collections.
			GCEventData latestEvent = null;
			for (int i = gcEvents.size()-1 ; i >= 0 && latestEvent == null ; --i)
			{
				if (!gcEvents.get(i).isFullCollection())
				{
					latestEvent = gcEvents.get(i);
				}
			}

			this.isPoolAtCapacity = latestEvent != null ? latestEvent.isPoolAtCapacity : currentPoolAtCapacity;
			// Must be assigned before anything calls getEffectiveStartingIndex or
			// getEffectiveListSize, since both read it.
			this.isThrashingPossible = GCMonitor.isThrashingPossible(isPoolAtCapacity, gcEvents);
		}

		this.spanTime = spanTime;

		long totalElapsed = 0, totalGCCPU = 0, totalComputeCPU = 0;
		float totalReleased = 0, totalUsed = 0;
		int fullCount = 0;

		if (isThrashingPossible)
		{
			// The span starts at the end of the first effective event
			final GCEventData firstEvent = gcEvents.get(getEffectiveStartingIndex());
			// Example: spanTime 10000, first effective event at 4000 taking 500 ms, gives a span
			// of 5500 ms.
			this.spanMS = (int) (spanTime - (firstEvent.timestamp + firstEvent.incrementalElapsedTime));
		}
		else
		{
			this.spanMS = spanMS;
		}

		// Starts at 0 normally; when thrashing is possible only the last three events are summed,
		// e.g. from index 2 of five.
		final ListIterator<GCEventData> it = gcEvents.listIterator(getEffectiveStartingIndex());
		while (it.hasNext())
		{
			final GCEventData event = it.next();
			if (event.isFullCollection())
			{
				++fullCount;
			}
			else
			{
				totalElapsed += event.incrementalElapsedTime;
				totalGCCPU += event.incrementalGCTime;
				totalComputeCPU += event.incrementalProcessTime;
				totalReleased += event.releasedRatio;
				totalUsed += event.usedPercent;
			}
		}

		// Used for the total and average calculations for released and used;
		// we skip over full collection events
		final int totalSize = getEffectiveListSize() - fullCount;

		// 1f forces float division; a zero total yields 0 instead of dividing by zero.
		this.avgGCToElapsedRatio = totalElapsed > 0 ? (1f * totalGCCPU / totalElapsed) : 0f;

		this.avgGCToProcessRatio = totalComputeCPU > 0 ? (1f * totalGCCPU / totalComputeCPU) : 0f;

		this.avgReleasedRatio = totalSize > 0 ? totalReleased / totalSize : 0f;

		// With no non-full events the current used percentage stands in for the average.
		this.avgUsedPercent = totalSize > 0 ? totalUsed / totalSize : currentUsedPercent;

		this.fullCollectionCount = fullCount;

		// Runs last because it reads the averages, the full count and isPoolAtCapacity set above.
		this.gcLevel = calcWarnLevel();
	}
	
	private int getEffectiveStartingIndex()
	{
		return gcEvents.size() - getEffectiveListSize();
	}

	public int getEffectiveListSize()
	{
		final int result;
		// Precondition: at least three events whenever thrashing is possible, or the starting
		// index goes negative; the assert only fires with assertions enabled.
		if (isThrashingPossible)
		{
			// Only the last 3 events are considered when thrashing is possible
			assert gcEvents.size() >= 3;
			result = 3;
		}
		else
		{
			result = gcEvents.size();
		}
		return result;
	}

	/**
	 * @return The amount of time of the observation in seconds.
	 */
	public float getSpanSeconds()
	{
		// Clamped to at least 1 ms so the result is never zero or negative; 2500 ms gives 2.5
		// seconds.
		return 1f * Math.max(1, spanMS) / 1000f;
	}

	/**
	 * @return The average amount of time between collections, in seconds.
	 */
	public float getSecondsPerCollection()
	{
		// Example: a 12 second span over 3 effective events gives 4 seconds per collection.
		return getSpanSeconds() / Math.max(1, getEffectiveListSize());
	}

	/**
	 * Calculates the GCLevel based on the various averages for the span.
	 * Indicates how stressed the GC system is.
	 */
	public GCLevel calcWarnLevel()
	{
		final float secsBetweenCollections = getSecondsPerCollection();

		// && binds tighter than ||, so the rate is normal whenever the pool is not at capacity,
		// whatever the GC ratio.
		final boolean rateNormal = !isPoolAtCapacity || (avgGCToElapsedRatio < 0.02f) && (secsBetweenCollections >= 7);
		final boolean rateBusy = (fullCollectionCount == 0) && (avgGCToElapsedRatio < 0.02f) && (secsBetweenCollections >= 4);
		final boolean rateStressed =  (avgGCToElapsedRatio < 0.04f) && (secsBetweenCollections >= 2);

		final boolean amtBusy = avgUsedPercent > 85f;
		final boolean amtStressed = avgUsedPercent > 93f;
		final boolean amtThrashing = avgUsedPercent > 97f;
		// A full, busy pool whose collections release almost nothing (between -2% and 0) blocks
		// the Busy level.
		final boolean amtThrashingDueToRelease = isPoolAtCapacity && amtBusy &&
												 avgReleasedRatio < 0 && avgReleasedRatio >= -0.02f;

		final GCLevel result;
		// Levels are tested from mildest to worst and the first match wins, so Thrashing is the
		// fall-through.
		if (rateNormal && !amtBusy)
		{
			result = GCLevel.Normal;
		}
		else if (rateBusy && !amtThrashingDueToRelease && !amtStressed)
		{
			result = GCLevel.Busy;
		}
		else if (rateStressed && !amtThrashing)
		{
			result = GCLevel.Stressed;
		}
		else
		{
			result = GCLevel.Thrashing;
		}
		return result;
	}

	public final boolean isThrashingPossible, isPoolAtCapacity;
}
