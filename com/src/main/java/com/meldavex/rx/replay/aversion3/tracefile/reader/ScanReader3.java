/*
 * A second scanning pass that builds one BasePacketModel per packet through an IPacketModelFactory
 * and stores each at its packet index. init must run before the scan, because it sizes the array
 * from the packet count found by an earlier metadata scan. Without it the per-packet hook meets a
 * null array.
 */
package com.meldavex.rx.replay.aversion3.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.tracefile.IPacketModelFactory;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;

public class ScanReader3 extends ProgressScanReader {
   private TraceFileMetadata metadata;
   private BasePacketModel[] packetModelArray;
   private IPacketModelFactory packetFactory;

   public ScanReader3(TraceFileOpener pFileOpener) throws RXException {
      super(pFileOpener);
   }

   public BasePacketModel[] getPacketModelArray() {
      return packetModelArray;
   }

   @Override
   protected void addPacketToSwingTable(int pIndex, BasePacket pPacket) {
      // An index at or beyond metadata.packetCount throws ArrayIndexOutOfBoundsException, so the
      // trace must match the metadata measured from it.
      packetModelArray[pIndex] = packetFactory.build(metadata, pPacket, pIndex);
      setPercentComplete(pPacket.header.getByteOffset());
   }

   public void init(TraceFileMetadata pMetadata, IPacketModelFactory pPacketFactory) {
      metadata = pMetadata;
      packetModelArray = new BasePacketModel[metadata.packetCount];
      packetFactory = pPacketFactory;
   }
}
