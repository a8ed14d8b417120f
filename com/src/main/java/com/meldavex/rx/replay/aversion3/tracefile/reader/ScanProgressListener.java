/*
 * Receives scan progress from ProgressScanReader each time the whole-number percentage changes.
 */
package com.meldavex.rx.replay.aversion3.tracefile.reader;

public interface ScanProgressListener {
   void progress(int pPercentComplete);
}
