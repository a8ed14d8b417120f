/*
 * Holds the immutable figures for one collection, computed when its notification arrives. Each
 * increment is the difference between cumulative readings at this event and at the previous one,
 * so increments add up across a span. Only the full-collection flag sits behind an accessor; the
 * other values are public final fields read directly.
 */
package com.meldavex.rx.util.monitor.collector;

/**
 * One garbage collection, with the interval from the previous collection (or from the start of monitoring)
 * up to the end of this one.
 */
final class GCEventData
{
	/**
	 * The start of the interval, in milliseconds.
	 */
	public final long timestamp;

	/**
	 * The wall-clock length of the interval, in milliseconds.
	 */
	public final long incrementalElapsedTime;

	/**
	 * The time spent collecting within the interval, in milliseconds.
	 */
	public final long incrementalGCTime;

	/**
	 * The process CPU time used within the interval, in milliseconds.
	 */
	public final long incrementalProcessTime;

	/**
	 * The share of the heap this collection freed compared with the previous one's result; negative when the
	 * heap is fuller after this collection than after the previous one.
	 */
	public final float releasedRatio;

	/**
	 * The percentage of the heap in use after the collection.
	 */
	public final float usedPercent;

	/**
	 * Whether the heap had grown to its maximum size.
	 */
	public final boolean isPoolAtCapacity;

	/**
	 * True when the collector's reported action named a major collection.
	 */
	private final boolean fullCollection;

	/**
	 * Arguments are stored as given, with no range checks, so a negative released ratio or a zero
	 * elapsed time passes through.
	 */
	GCEventData(long timestamp, long incrementalElapsedTime, long incrementalGCTime, long incrementalProcessTime,
				float releasedRatio, float usedPercent, boolean isPoolAtCapacity, boolean fullCollection)
	{
		this.timestamp = timestamp;
		this.incrementalElapsedTime = incrementalElapsedTime;
		this.incrementalGCTime = incrementalGCTime;
		this.incrementalProcessTime = incrementalProcessTime;
		this.releasedRatio = releasedRatio;
		this.usedPercent = usedPercent;
		this.isPoolAtCapacity = isPoolAtCapacity;
		this.fullCollection = fullCollection;
	}

	public boolean isFullCollection()
	{
		return fullCollection;
	}

	@Override
	public String toString()
	{
		// Prints the interval figures but leaves out the timestamp and the process time.
		return "GCEventData[elapsed=" + incrementalElapsedTime + "ms; gc=" + incrementalGCTime + "ms; used=" + usedPercent
			   + "%; released=" + releasedRatio + "; atCapacity=" + isPoolAtCapacity + "; full=" + fullCollection + ']';
	}
}
