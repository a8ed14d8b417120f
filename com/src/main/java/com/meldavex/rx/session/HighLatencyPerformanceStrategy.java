package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.status.ServerMetrics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Strategy that disables a local server based on latency.
 *
 * The strategy keeps the local server when the minimum remote latency metric is 10 ms or more and suspends it
 * when the minimum latency metric is below 5 ms.
 *
 * While the local server is active and no remote location has a high bandwidth (above 2000), the local server
 * remains active unless the latency history of the fastest remote server stays at or below 5 ms for the last
 * 7 samples.
 *
 * The strategy also requires that an allow/deny decision remain stable for a minimum of 1 minute.  This is to
 * reduce the chances that drawing will bounce from a local to remote server due to network noise in the
 * calculation of the latency metric.
 */
public class HighLatencyPerformanceStrategy extends SuspendResumeStrategy {

   /**
    * Despite the name, this holds nanoseconds per second. ONE_MINUTE is therefore 60,000,000,000
    * ns, matching System.nanoTime units.
    */
   private static final long NANOS_TO_SECONDS = 1000000000L;
   private static final long ONE_MINUTE = 60 * NANOS_TO_SECONDS;

   private long lastChangeTime;
   private boolean lastResult = true;

   public HighLatencyPerformanceStrategy() {
      lastChangeTime = System.nanoTime();
   }

   @Override
   public boolean isLocalServerNeeded(SessionUser owner, @NotNull List<XServerEndPoint> servers) {
      // The local server is needed whenever the base strategy requires it.
      boolean result = lastResult;
      // nanoTime is used because it is monotonic, so wall-clock adjustments cannot shorten or
      // stretch the one-minute hold.
      long timeNow = System.nanoTime();
      // A true result from the base strategy takes effect immediately and bypasses the one-minute
      // hold.
      if (super.isLocalServerNeeded(owner, servers)) {
         result = true;
      }
      else {
         // Don't allow a change to the state until it has been stable for 1 minute.
         if (timeNow - lastChangeTime < ONE_MINUTE) {
            return lastResult;
         }
         // Locate the server with the minimum latency and the maximum remote bandwidth.
         float minLatency = Float.MAX_VALUE;
         ServerMetrics minMetrics = null;
         float maxBandwidth = 0.0F;
         for (XServerEndPoint server : servers) {
            if (!server.isCondemned() && !server.isLocal()) {
               float latency = server.getMetrics().getWeightedLatency();
               // Latencies of zero or below count as unmeasured and are skipped. If every remote
               // server is unmeasured, minMetrics stays null.
               if (Float.compare(latency, 0.0F) > 0 && latency < minLatency) {
                  minLatency = latency;
                  minMetrics = server.getMetrics();
               }
               // Bandwidth is the maximum over all live remote servers, not just the
               // lowest-latency one.
               maxBandwidth = Math.max(maxBandwidth, server.getMetrics().getWeightedBandwidth());
            }
         }
         // Keep the local server if there is no low latency remote location.
         if (minMetrics == null || minLatency >= 10) {
            result = true;
         }
         // If previously allowed and no remote location has a high bandwidth, only stop local drawing once
         // the latency has stayed below the threshold for a number of samples.
         else if (lastResult && maxBandwidth <= 2000) {
            // Deny local drawing only when the most recent latency samples are all within the threshold.
            int nSamples = 7;
            // With fewer than 7 samples, result stays true and the local server is kept.
            if (minMetrics.getLatencyHistorySize() >= nSamples) {
               float[] latencies = minMetrics.getLatencyHistory();
               boolean shouldDeny = true;
               // Checks the last 7 array entries from the end. For example, a length of 10 checks
               // indexes 9 down to 3. This relies on the array holding at least the reported
               // history size.
               for (int i = latencies.length - 1; nSamples > 0; --nSamples) {
                  if (latencies[i] > 5.0F) {
                     shouldDeny = false;
                     break;
                  }
                  --i;
               }
               if (shouldDeny) {
                  result = false;
               }
            }
         }
         else {
            // Deny local drawing if latency is within threshold.
            if (minLatency < 5.0F) {
               result = false;
            }
            // If latency > 10 then allow it.
            else if (minLatency > 10.0F) {
               result = true;
            }
         }
      }
      // Remember the last desired result to adhere to the required minimum delay.
      if (result != lastResult) {
         // Every change restarts the clock, so the next differing decision must wait a full
         // minute.
         lastResult = result;
         lastChangeTime = timeNow;
      }
      return result;
   }

}
