/*
 * Creates the ScanReader that walks a trace file from a given TraceFileOpener, so callers can
 * choose which scanning pass runs.
 */
package com.meldavex.rx.replay.aversion3.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.reader.ScanReader;

public interface IScanReaderFactory {
   ScanReader build(TraceFileOpener pFileOpener) throws RXException;
}
