/*
 * Supplies the GC monitor with readings from the platform management beans: collection time summed
 * over all collectors, heap fill level, and whether the heap has reached its maximum. It also
 * registers a notification listener on every collector that emits notifications. Only the
 * collector list is kept; each reading is taken fresh when called.
 */
package com.meldavex.rx.util.monitor.collector;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.List;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Builds the GC bean over this JVM's garbage collectors and heap.
 */
public class GCBeanFactory implements IGCBeanFactory
{
	@Override
	public IGCBean build()
	{
		return new JvmGCBean();
	}

	private static class JvmGCBean implements IGCBean
	{
		/**
		 * Fetched once when the bean is built; every later call iterates this same list.
		 */
		private final List<GarbageCollectorMXBean> collectors = ManagementFactory.getGarbageCollectorMXBeans();

		@Override
		public long getCollectionTime()
		{
			long total = 0;
			for (GarbageCollectorMXBean collector : collectors)
			{
				// -1 means the collector does not report its time.
				total += Math.max(0, collector.getCollectionTime());
			}
			return total;
		}

		@Override
		public float getLastUsedPercent()
		{
			MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
			// A max of -1 means the heap has no defined limit, so the committed size stands in;
			// for example, 300 MB used of a 1200 MB max gives 25%.
			long capacity = heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
			return capacity > 0 ? 100f * heap.getUsed() / capacity : 0f;
		}

		@Override
		public boolean getLastAtCapacity()
		{
			MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
			// False whenever the max is undefined.
			return heap.getMax() > 0 && heap.getCommitted() >= heap.getMax();
		}

		@Override
		public void addListener(NotificationListener listener, NotificationFilter filter, Object handback)
		{
			for (GarbageCollectorMXBean collector : collectors)
			{
				if (collector instanceof NotificationEmitter)
				{
					((NotificationEmitter) collector).addNotificationListener(listener, filter, handback);
				}
			}
		}

		@Override
		public void removeListener(NotificationListener listener) throws ListenerNotFoundException
		{
			for (GarbageCollectorMXBean collector : collectors)
			{
				if (collector instanceof NotificationEmitter)
				{
					((NotificationEmitter) collector).removeNotificationListener(listener);
				}
			}
		}
	}
}
