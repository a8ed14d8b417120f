/*
 * Extends ScanReader with two things the scanning passes share. It keeps the last current and
 * default tracing settings seen in registry packets. It also turns packet byte offsets into a
 * whole-number percentage and sends it to an optional ScanProgressListener. Subclasses call
 * setPercentComplete from their per-packet hook.
 */
package com.meldavex.rx.replay.aversion3.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RegistryNameValuePacket;
import com.meldavex.rx.replay.aversion2.tracefile.reader.ScanReader;
import com.meldavex.rx.xserver.trace.TraceCurrentSettings;
import com.meldavex.rx.xserver.trace.TraceDefaultSettings;

public class ProgressScanReader extends ScanReader {
   protected TraceDefaultSettings defaultSettings = null;
   protected TraceCurrentSettings tracingSettings = null;
   private int percentComplete = 0;
   private ScanProgressListener listener = null;

   public ProgressScanReader(TraceFileOpener pFileOpener) throws RXException {
      super(pFileOpener);
   }

   public void setListener(ScanProgressListener pListener) {
      listener = pListener;
   }

   @Override
   protected void saveSettingsReferences(RegistryNameValuePacket pRegPacket) {
      // A later registry packet of the same kind replaces the earlier reference.
      if (pRegPacket.pair instanceof TraceCurrentSettings) {
         tracingSettings = (TraceCurrentSettings) pRegPacket.pair;
      } else if (pRegPacket.pair instanceof TraceDefaultSettings) {
         defaultSettings = (TraceDefaultSettings) pRegPacket.pair;
      }
   }

   protected void setPercentComplete(long pByteOffset) {
      // Integer division truncates, so offset 512000 in a 1024000-byte file gives 50. The listener
      // hears only changes, so offset 0 is never reported because percentComplete starts at 0.
      int newPercent = (int) (100 * pByteOffset / fileSize);
      if (newPercent != percentComplete) {
         percentComplete = newPercent;
         if (listener != null) {
            listener.progress(percentComplete);
         }
      }
   }
}
