package com.meldavex.rx.xserver.trace;

import com.meldavex.rx.util.Time;

/**
 * TraceWriterSystemTimingSupplier is a TraceWriterTimingSupplier that uses the System clocks for the timing
 * source.
 */
public class TraceWriterSystemTimingSupplier implements TraceWriterTimingSupplier {
  /**
   * Both start times are captured when the supplier is constructed, so they mark the same moment
   * on two different clocks.
   */
  private final long relativeStartTime = Time.microTime();
  private final long absoluteStartTime = System.currentTimeMillis();

  @Override
  public long getRelativeStartTime() {
    return relativeStartTime;
  }

  @Override
  public long getAbsoluteStartTime() {
    return absoluteStartTime;
  }

  @Override
  public long getRelativeProtocolTime() {
    // The clock is read again on every call.
    return Time.microTime();
  }
}
