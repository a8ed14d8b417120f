/*
 * Callback for changes on an X server end point: shutdown, owner, compression, metrics, headless
 * state and headless statistics. XServerEndPointListenerList calls each method on its listeners.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.identifiable.status.ServerMetrics;

//--------------------------------------------------
/**
 * Listener for interesting properties of XServers
 */
public interface XServerEndPointListener
{
	public void shutdown();

	public void ownerChanged(SessionUser newOwner);
	public void compressionChanged(boolean compressed);
	public void metricsChanged(ServerMetrics metrics);

	public void headlessChanged(boolean headless);
	public void headlessStatsChanged(HeadlessStatistics stats);
}
