/*
 * Empty callbacks for shutdown and for owner, compression, metrics, headless and
 * headless-statistics changes, so a subclass overrides only the notifications it needs.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.identifiable.status.ServerMetrics;

public class AbstractXServerEndPointListener implements XServerEndPointListener
{
   public void shutdown()
   {
   }

   public void ownerChanged(SessionUser owner)
   {
   }

   public void compressionChanged(boolean enabled)
   {
   }

   public void metricsChanged(ServerMetrics metrics)
   {
   }

   public void headlessChanged(boolean headless)
   {
   }

   public void headlessStatsChanged(HeadlessStatistics headlessStats)
   {
   }
}
