/*
 * Supplies the IScanReaderFactory that makes a ScanReader3, the pass that fills per-packet models
 * once metadata is known.
 */
package com.meldavex.rx.replay.aversion3.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.reader.ScanReader;

public class ScanReaderFactory3 implements IScanReaderFactory {
   @Override
   public ScanReader build(TraceFileOpener pFileOpener) throws RXException {
      return new ScanReader3(pFileOpener);
   }
}
