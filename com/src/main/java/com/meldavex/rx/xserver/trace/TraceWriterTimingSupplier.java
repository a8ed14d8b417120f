package com.meldavex.rx.xserver.trace;

/**
 * TraceWriterTimingSupplier provides the interface required to get all of the various timing/time information from
 * the writer.
 */
public interface TraceWriterTimingSupplier {
  /**
   * The writer subtracts the relative start time from getRelativeProtocolTime, so both must come
   * from the same clock. It also divides the absolute start by 1000 to get seconds, so that value
   * must be in milliseconds.
   */
  long getRelativeStartTime();
  long getAbsoluteStartTime();
  long getRelativeProtocolTime();
}
