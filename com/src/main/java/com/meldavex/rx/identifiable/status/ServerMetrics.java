/*
 * Holds an immutable snapshot of one server's latency, bandwidth and compression figures: every
 * field is final, and each update method returns a new ServerMetrics built from the old values
 * plus the change. addToLatencyHistory and addToBandwidthHistory append a sample with
 * appendToHistory, which caps the history at ten entries, and then recompute the weighted figure
 * with computeAverage. setCompressionData replaces only the three compression fields. Getters hand
 * out copies of the history arrays, and the stability factor and the weighted flags are worked out
 * on each read from the stored count and array lengths.
 */
package com.meldavex.rx.identifiable.status;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The computed performance metrics related to latency and bandwidth
 */
@SuppressWarnings("RedundantIfStatement")
public class ServerMetrics implements Serializable {

  public static final int LATENCY_MAX_HISTORY = 10;
  public static final int BANDWIDTH_MAX_HISTORY = 10;
  private static final float[] EMPTY_FLOAT_ARRAY = {};
  /**
   * Weights for the newest, second newest and third newest sample; they sum to 1.0, so a history
   * of equal values averages to that same value.
   */
  protected static final float[] AVERAGE_WEIGHTS = { .57f, .29f, .14f };
  public static final float COMPRESS_BANDWIDTH_ENABLE = 1000f;
  public static final float COMPRESS_BANDWIDTH_DISABLE = 2000f;
  public static final float HEADLESS_LATENCY_ENABLE = 10f;
  public static final float HEADLESS_LATENCY_DISABLE = 5f;
  private static final int MIN_STABILITY_FACTOR = 1;
  private static final int MAX_STABILITY_FACTOR = 10;
  /**
   * Oldest sample first and newest last; stored as the constructor received it, and this class
   * never writes to it afterwards.
   */
  private final float[] latencyHistory;
  private final float weightedLatency;
  /**
   * Counts the latency samples recorded since the last rapid-mode sample, capped at 100;
   * getLatencyStabilityFactor is derived from it.
   */
  private final int latencyNormalModeCount;
  private final float[] bandwidthHistory;
  private final float weightedBandwidth;
  private final float compressionOverhead;
  private final long totalOriginalBits;
  private final long totalEncodedBits;


  public ServerMetrics() {
    // Both histories start empty, so isRemoteServer returns false, and every weighted figure and
    // total starts at zero.
    this(EMPTY_FLOAT_ARRAY, 0f, 0, EMPTY_FLOAT_ARRAY, 0f, 0f, 0, 0);
  }


  public ServerMetrics(float[] latencyHistory,
                       float weightedLatency,
                       int latencyNormalModeCount,
                       float[] bandwidthHistory,
                       float weightedBandwidth,
                       float compressionOverhead,
                       long totalOriginalBits,
                       long totalEncodedBits) {
    this.latencyHistory = latencyHistory;
    this.weightedLatency = weightedLatency;
    this.latencyNormalModeCount = latencyNormalModeCount;
    this.bandwidthHistory = bandwidthHistory;
    this.weightedBandwidth = weightedBandwidth;
    this.compressionOverhead = compressionOverhead;
    this.totalOriginalBits = totalOriginalBits;
    this.totalEncodedBits = totalEncodedBits;
  }

  public float getWeightedLatency() {
    return weightedLatency;
  }

  public float getWeightedBandwidth() {
    return weightedBandwidth;
  }

  public int getWeightedBandwidthInt() {
    // Adds 0.5 before truncating, which rounds half up for non-negative values: 12.5 becomes 13
    // and 12.4 becomes 12.
    return (int) (weightedBandwidth + 0.5f);
  }

  public float getCompressionOverhead() {
    return compressionOverhead;
  }

  public long getTotalOriginalBits() {
    return totalOriginalBits;
  }

  public long getTotalEncodedBits() {
    return totalEncodedBits;
  }

  /**
   * The reported compression ratio is carried out with floating point, with the
   * original bits being promoted to a float value rather than doing integer division.
   *
   * @return The ratio of the original number of bits to encoded bits. A value of zero is returned
   *         while no encoded bits have been recorded.
   */
  public float getCompressionRatio() {
    return (totalEncodedBits == 0) ? 0f : (float) totalOriginalBits / totalEncodedBits;
  }


  public boolean isRemoteServer() {
    // A server counts as remote once either history holds a sample; in this class only the add
    // methods put samples there.
    return latencyHistory.length > 0 || bandwidthHistory.length > 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    ServerMetrics that = (ServerMetrics) obj;

    if (latencyNormalModeCount != that.latencyNormalModeCount) return false;
    if (totalEncodedBits != that.totalEncodedBits) return false;
    if (totalOriginalBits != that.totalOriginalBits) return false;
    // Float.compare tells -0.0f apart from 0.0f and treats NaN as equal to itself, unlike ==.
    if (Float.compare(that.compressionOverhead, compressionOverhead) != 0) return false;
    if (Float.compare(that.weightedBandwidth, weightedBandwidth) != 0) return false;
    if (Float.compare(that.weightedLatency, weightedLatency) != 0) return false;
    if (!Arrays.equals(bandwidthHistory, that.bandwidthHistory)) return false;
    if (!Arrays.equals(latencyHistory, that.latencyHistory)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = Arrays.hashCode(latencyHistory);
    // Zero of either sign hashes to 0. Objects that are equal under Float.compare hold identical
    // values, so equal objects still get equal hashes.
    result = 31 * result + (weightedLatency != +0.0f ? Float.floatToIntBits(weightedLatency) : 0);
    result = 31 * result + latencyNormalModeCount;
    result = 31 * result + Arrays.hashCode(bandwidthHistory);
    result = 31 * result + (weightedBandwidth != +0.0f ? Float.floatToIntBits(weightedBandwidth) : 0);
    result = 31 * result + (compressionOverhead != +0.0f ? Float.floatToIntBits(compressionOverhead) : 0);
    result = 31 * result + (int) (totalOriginalBits ^ (totalOriginalBits >>> 32));
    result = 31 * result + (int) (totalEncodedBits ^ (totalEncodedBits >>> 32));
    return result;
  }

  public ServerMetrics addToBandwidthHistory(float bandwidth) {
    // The old array is left untouched. The new instance gets a fresh array and a newly computed
    // weighted bandwidth, while the latency and compression fields carry over.
    float[] temp = appendToHistory(bandwidthHistory, BANDWIDTH_MAX_HISTORY, bandwidth);
    return new ServerMetrics(latencyHistory, weightedLatency, latencyNormalModeCount, temp,
            computeAverage(temp), compressionOverhead, totalOriginalBits, totalEncodedBits);
  }

  public ServerMetrics addToLatencyHistory(float latency, boolean inRapidMode) {
    float[] temp = appendToHistory(latencyHistory, LATENCY_MAX_HISTORY, latency);
    // A rapid-mode sample resets the count to 0. Otherwise the count grows by one up to 100, e.g.
    // 99 becomes 100 and 100 stays 100.
    int count = inRapidMode ? 0 : Math.min(100, latencyNormalModeCount + 1);
    return new ServerMetrics(temp, computeAverage(temp), count, bandwidthHistory,
            weightedBandwidth, compressionOverhead, totalOriginalBits, totalEncodedBits);
  }

  public ServerMetrics setCompressionData(float pCompressionOverhead,
                                          long pTotalOriginalBits,
                                          long pTotalEncodedBits) {
    return new ServerMetrics(latencyHistory, weightedLatency, latencyNormalModeCount,
            bandwidthHistory, weightedBandwidth,
            pCompressionOverhead, pTotalOriginalBits, pTotalEncodedBits);
  }


  /**
   * Always returns a new array with value in the last slot. Below maxHistory it grows by one, e.g.
   * [1,2] plus 3 gives [1,2,3]. Once full it drops index 0, e.g. ten entries 1..10 plus 11 give
   * 2..11.
   */
  protected static float[] appendToHistory(float[] history, int maxHistory, float value) {
    float[] temp;
    if (history.length < maxHistory) {
      temp = Arrays.copyOf(history, history.length + 1);
    } else {
      temp = new float[maxHistory];
      System.arraycopy(history, 1, temp, 0, maxHistory - 1);
    }
    temp[temp.length - 1] = value;
    return temp;
  }

  protected static float computeAverage(float[] latencyResults) {
    // Default value, when array is empty
    float result = 0f;
    int nSamples = latencyResults.length;
    // The weighting depends on the sample count; the first three cases cover histories too short
    // for spike detection.
    switch (nSamples) {
      case 1:
        result = latencyResults[0];
        break;
      case 2:
        // With two samples the newer one gets about two thirds of the weight: [10, 20] gives
        // 20*.67 + 10*.33 = 16.7.
        result = latencyResults[1] * .67f + latencyResults[0] * .33f;
        break;
      case 3:
        result =
                latencyResults[2] * AVERAGE_WEIGHTS[0] + latencyResults[1] * AVERAGE_WEIGHTS[1] + latencyResults[0]
                        * AVERAGE_WEIGHTS[2];
        break;
      // Reached with four or more samples, the same history length at which isLatencyWeighted and
      // isBandwidthWeighted return true.
      default:
        // Compute the simple average of the final 4 samples and use that
        // average to detect spikes

        // Target the most recent 4 values
        float lastFourAverage = 0f;
        int index = nSamples;
        int position;
        for (position = 0; position < 4; position++)
          lastFourAverage += latencyResults[--index];

        // Take the average
        lastFourAverage /= position;

        // Compute the weighted average of the most recent three values,
        // discarding spikes. That is, skip a value that is greater than 2
        // times the simple average computed from the final 4 samples. Only
        // allow a single spike to be excluded.
        float weightedAverage = 0f;
        index = nSamples;
        position = 0;
        boolean spikeSkipped = false;
        while (position < 3) {
          float latencyResult = latencyResults[--index];
          // At most one sample above twice the four-sample mean is skipped, and position does not
          // advance for it, so the next older sample takes its weight. For example,
          // [10,10,10,10,50] has a mean of 20; 50 exceeds 40 and is skipped, so the result is 10.
          if (latencyResult > lastFourAverage * 2 && !spikeSkipped) {
            spikeSkipped = true;
            continue;
          }
          weightedAverage += (latencyResult * AVERAGE_WEIGHTS[position++]);
        }
        result = weightedAverage;
        break;
    }
    return result;
  }

  public float[] getLatencyHistory() {
    // Returns a copy, so callers cannot change this instance's history.
    return Arrays.copyOf(latencyHistory, latencyHistory.length);
  }

  public int getLatencyHistorySize() {
    return latencyHistory.length;
  }

  /**
   * This behavior of this method is to return a minimum value of 1 and then compute upwards with the
   * value required to saturate the feature. The number cannot exceed 10
   *
   * @return The latency stability factor
   */
  public int getLatencyStabilityFactor() {
    // Grows with the square of the normal-mode count and is clamped to 1..10: a count of 0 gives
    // 1, a count of 5 gives 2.5, which rounds to 3, and a count of 10 or more gives 10.
    float factor = 0.1f * latencyNormalModeCount * latencyNormalModeCount;
    int result = Math.round(factor);
    result = Math.max(MIN_STABILITY_FACTOR, result);
    result = Math.min(MAX_STABILITY_FACTOR, result);
    return result;
  }

  public float[] getBandwidthHistory() {
    return Arrays.copyOf(bandwidthHistory, bandwidthHistory.length);
  }

  public boolean isBandwidthWeighted() {
    // True with four or more samples, that is, once computeAverage uses its spike-filtering
    // branch.
    return bandwidthHistory.length > AVERAGE_WEIGHTS.length;
  }

  public boolean isLatencyWeighted() {
    return latencyHistory.length > AVERAGE_WEIGHTS.length;
  }
}
