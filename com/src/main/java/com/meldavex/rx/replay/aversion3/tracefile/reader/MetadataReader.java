/*
 * Scans a trace file once to gather the summary that TraceFileMetadata carries. The scan calls
 * addPacketToSwingTable for each packet. That hook updates the packet count, watches raw 32-bit
 * timestamps for wraparound and reports progress through the inherited listener. After the scan,
 * getMetadata combines these counters with the header data, settings and atom ranges held by the
 * TraceFileOpener. Called before the scan, it would report a packet count of 0 and timestamps of
 * -1.
 */
package com.meldavex.rx.replay.aversion3.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.replay.aversion3.tracefile.data.AtomRangeData;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MetadataReader extends ProgressScanReader {
   private int packetCount = 0;
   private long totalTime = 0;
   private long lastTimestamp = -1;
   private long firstTimestamp = -1;
   /**
    * Packet indexes at which the raw timestamp went backwards, in ascending order because they are
    * appended as the scan advances.
    */
   private List<Integer> timestampWrapPackets = new ArrayList<Integer>();

   public MetadataReader(TraceFileOpener pFileOpener) throws RXException {
      super(pFileOpener);
   }

   @Override
   protected void addPacketToSwingTable(int pIndex, BasePacket pPacket) {
      // Indexes run from 0 in sequence, so the last call leaves the total number of packets.
      packetCount = pIndex + 1;
      // The packet at index 0 never contributes a timestamp, so firstTimestamp comes from the
      // earliest later packet that has one.
      if (pIndex > 0) {
         if (pPacket.header.getType().hasTimestamp()) {
            long lRawTimestamp = pPacket.header.getTimestamp();

            checkForTimestampWrap(pIndex, lRawTimestamp);
            // totalTime ends as the unwrapped timestamp of the last timestamped packet, not as a
            // difference from firstTimestamp.
            totalTime = getUnwrappedTimestamp(pIndex, lRawTimestamp);

            if (firstTimestamp == -1) {
               firstTimestamp = totalTime;
            }
         }
      }
      setPercentComplete(pPacket.header.getByteOffset());
   }

   private void checkForTimestampWrap(int pIndex, long pRawTimestamp) {
      if (lastTimestamp >= 0) {
         // A drop in the raw value means the 32-bit counter wrapped; for example, 0xFFFFFFF0 at
         // index 5 followed by 0x10 at index 6 records 6.
         if (pRawTimestamp < lastTimestamp) {
            timestampWrapPackets.add(pIndex);
         }
      }
      lastTimestamp = pRawTimestamp;
   }

   private long getUnwrappedTimestamp(int pIndex, long pRawTimestamp) {
      long unwrappedTimestamp = pRawTimestamp;
      for (Integer wrapPoint : timestampWrapPackets) {
         // Wrap points are ascending, so the first one past pIndex ends the loop, and each earlier
         // or equal one adds 2^32; continuing the example, index 6 gives 0x10 + 4294967296 =
         // 4294967312.
         if (pIndex < wrapPoint) {
            break;
         }
         unwrappedTimestamp += 1L << 32;
      }
      return unwrappedTimestamp;
   }

   public TraceFileMetadata getMetadata() throws RXException {
      RawCONNECTION_SETUP_REPLY connSetupReply = fileOpener.getConnectionSetupReply();
      List<AtomRangeData> tempAtomRanges = buildImmutableAtomRanges();

      // packetCount, totalTime, timestampWrapPackets, firstTimestamp and both settings objects
      // come from the scan; the settings stay null if no matching registry packet was seen, and
      // the GLX lists are copied into new ArrayLists.
      return new TraceFileMetadata(fileOpener.getFileName(),
                                   new File(fileOpener.getFileName()).getName(),   // name includes extension
                                   fileOpener.getTraceVersion(),
                                   fileOpener.getProtocolVersion(),
                                   fileOpener.isMicrosecondTiming(),
                                   fileOpener.isRXATrace(),
                                   fileOpener.isRX64BitTrace(),
                                   tempAtomRanges,
                                   fileOpener.getClientRangeManager().build(),
                                   connSetupReply,
                                   fileOpener.getKeyboardMappingReply(),
                                   fileOpener.getRenderPictureFormats(),
                                   new ArrayList<>(fileOpener.getGlxVisuals()),
                                   new ArrayList<>(fileOpener.getGlxFBConfigs()),
                                   fileOpener.getVectors().build(),
                                   fileOpener.getStartTimeMillisUTC(),
                                   defaultSettings,
                                   tracingSettings,
                                   packetCount,
                                   fileSize,
                                   totalTime,
                                   timestampWrapPackets,
                                   firstTimestamp);
   }

   // Convert the AtomRanges maintained by the fileOpener to a list of AtomRangeData
   // that does not depend on the fileOpener.
   private List<AtomRangeData> buildImmutableAtomRanges() {
      List<AtomRangeData> rangeData = new ArrayList<AtomRangeData>();
      for (TraceFileOpener.AtomRange builder : fileOpener.getAtomRanges()) {
         // Each range's atom factory is built here, turning the opener's builder into a finished
         // AtomRangeData.
         rangeData.add(new AtomRangeData(builder.startingOffset, builder.endingOffset, builder.atomFactory.build()));
      }
      return rangeData;
   }
}
