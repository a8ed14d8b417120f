/*
 * Fans out each server end point change by calling the matching XServerEndPointListener method on
 * every listener from getListeners, in iteration order. Each fire method passes the same argument
 * object to all listeners. A listener that throws stops the loop, so listeners after it are not
 * notified.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.identifiable.status.ServerMetrics;

//--------------------------------------------------

class XServerEndPointListenerList extends AbstractListenerList<XServerEndPointListener>
{

	void fireOwnerChanged(SessionUser newOwner)
	{
		for(XServerEndPointListener listener : getListeners())
			listener.ownerChanged(newOwner);
	}

	/**
	 * Carries no argument and keeps no state, so calling it twice notifies every listener twice.
	 */
	void fireShutdown()
	{
		for(XServerEndPointListener listener : getListeners())
			listener.shutdown();
	}

	void fireCompressionChanged(boolean compressed)
	{
		for(XServerEndPointListener listener : getListeners())
			listener.compressionChanged(compressed);
	}

	void fireMetricsChanged(ServerMetrics metrics)
	{
		for(XServerEndPointListener listener : getListeners())
			listener.metricsChanged(metrics);
	}

	void fireHeadlessChanged(boolean headless)
	{
		for(XServerEndPointListener listener : getListeners())
			listener.headlessChanged(headless);
	}

	void fireHeadlessStatsChanged(HeadlessStatistics stats)
	{
		for(XServerEndPointListener listener : getListeners())
			listener.headlessStatsChanged(stats);
	}

}
