package com.meldavex.rx.util.monitor.collector;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Interface used for notifying a handler object of garbage collection events.
 * <p/>
 * Built just for the GCMonitor to use.
 */
interface IGCBean
{
	long getCollectionTime();

	float getLastUsedPercent();

	boolean getLastAtCapacity();

	void addListener(final NotificationListener listener, NotificationFilter filter,
					 final Object handback);

	/**
	 * Following the JMX notification contract, removing a listener that was never added throws
	 * ListenerNotFoundException.
	 */
	void removeListener(final NotificationListener listener) throws ListenerNotFoundException;
}
