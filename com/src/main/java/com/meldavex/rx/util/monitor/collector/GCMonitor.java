/*
 * Each GC notification adds one GCEventData built from the change in cumulative GC time, process
 * CPU time and heap fill since the previous notification, then moves the last-seen readings
 * forward. When a notification arrives at least the interval after the span began, the events
 * become one GCTimeSpanData and the span restarts. Its level is logged only when it differs from
 * the last one. All this state lives in one instance and changes only under its lock.
 */
package com.meldavex.rx.util.monitor.collector;

import com.meldavex.rx.util.shutdown.IShutdownManager;
import com.sun.management.GarbageCollectionNotificationInfo;

import java.util.ArrayList;
import java.util.List;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watches the garbage collections of this process and, once per configured interval, logs how stressed the
 * collector is (see {@link GCTimeSpanData#calcWarnLevel()}) when that level changes.
 */
public final class GCMonitor implements NotificationListener
{
	private static final Logger logger = LogManager.getLogger();

	private final IGCSystem system;
	private final IGCBean bean;
	private final int intervalMS;
	private final List<GCEventData> events = new ArrayList<GCEventData>();

	private long spanStart;
	private long lastEventTime;
	private long lastGCTime;
	private long lastProcessTime;
	private float lastUsedPercent;
	private GCLevel lastLevel = GCLevel.Normal;

	/**
	 * Starts monitoring unless the configured interval is 0; monitoring stops at shutdown.
	 */
	public static void start(IGCSystemFactory systemFactory, IGCBeanFactory beanFactory, IShutdownManager shutdownManager)
	{
		IGCSystem system = systemFactory.build();
		int intervalSecs = system.getConfiguredIntervalSecs();
		if (intervalSecs <= 0)
		{
			logger.debug("GC monitoring is off");
			return;
		}
		final IGCBean bean = beanFactory.build();
		// Seconds become milliseconds here; a configured value of 30 gives an interval of 30000.
		final GCMonitor monitor = new GCMonitor(system, bean, intervalSecs * 1000);
		// With no filter, every notification of the collectors arrives, and handleNotification
		// discards those of other types.
		bean.addListener(monitor, null, null);
		shutdownManager.addShutdownListener(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					bean.removeListener(monitor);
				}
				catch (ListenerNotFoundException ignored)
				{
				}
			}
		});
	}

	/**
	 * Thrashing is only possible with the heap at its maximum size and at least three collections to judge by.
	 */
	static boolean isThrashingPossible(boolean isPoolAtCapacity, List<GCEventData> gcEvents)
	{
		return isPoolAtCapacity && gcEvents.size() >= 3;
	}

	private GCMonitor(IGCSystem system, IGCBean bean, int intervalMS)
	{
		this.system = system;
		this.bean = bean;
		this.intervalMS = intervalMS;
		// The baselines are read now, so the first event's increments measure from the start of
		// monitoring.
		spanStart = lastEventTime = system.milliTime();
		lastGCTime = bean.getCollectionTime();
		lastProcessTime = system.getProcessCPUTime();
		lastUsedPercent = bean.getLastUsedPercent();
	}

	@Override
	public synchronized void handleNotification(Notification notification, Object handback)
	{
		if (!GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(notification.getType()))
			return;
		GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
		// HotSpot names actions such as end of major GC or end of minor GC; only the former counts
		// as full.
		boolean fullCollection = info.getGcAction().contains("major");

		long now = system.milliTime();
		long gcTime = bean.getCollectionTime();
		long processTime = system.getProcessCPUTime();
		float usedPercent = bean.getLastUsedPercent();
		boolean atCapacity = bean.getLastAtCapacity();

		// The released ratio is the drop in used percentage as a fraction: 60% before and 45%
		// after gives 0.15, while growth to 65% gives -0.05.
		events.add(new GCEventData(lastEventTime, now - lastEventTime, gcTime - lastGCTime, processTime - lastProcessTime,
								   (lastUsedPercent - usedPercent) / 100f, usedPercent, atCapacity, fullCollection));
		lastEventTime = now;
		lastGCTime = gcTime;
		lastProcessTime = processTime;
		lastUsedPercent = usedPercent;

		// Spans close only on a notification, so a span lasts at least the interval and may run
		// longer when collections are sparse.
		if (now - spanStart >= intervalMS)
		{
			GCTimeSpanData span = new GCTimeSpanData(events, now, (int) (now - spanStart), usedPercent, atCapacity);
			report(span);
			// Cleared only after report has read the span, then reused for the next span.
			events.clear();
			spanStart = now;
		}
	}

	private void report(GCTimeSpanData span)
	{
		// lastLevel starts at Normal, so a quiet first span logs nothing.
		if (span.gcLevel != lastLevel)
		{
			String message = "Garbage collection level changed from " + lastLevel + " to " + span.gcLevel + ": "
							 + span.gcEvents.size() + " collections (" + span.fullCollectionCount + " full) in "
							 + span.getSpanSeconds() + "s, GC/elapsed " + span.avgGCToElapsedRatio
							 + ", average used " + span.avgUsedPercent + "%";
			if (span.gcLevel == GCLevel.Thrashing)
				logger.error(message);
			else if (span.gcLevel == GCLevel.Stressed)
				logger.warn(message);
			else
				logger.info(message);
			lastLevel = span.gcLevel;
		}
	}
}
