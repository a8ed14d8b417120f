package com.meldavex.rx.replay.aversion3.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.reader.BaseFileReader;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SequenceToRequestMap;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;

import org.jetbrains.annotations.Nullable;

/**
 * Reads single packets on demand during playback, either from a packet model or from the trace
 * stream.
 */
public class PlaybackReaderV3 extends BaseFileReader {
   private final SequenceToRequestMap requestMap;

   public PlaybackReaderV3(ITraceFileMetadata pFileOpener, SequenceToRequestMap pRequestMap) throws RXException {
      super(pFileOpener);
      requestMap = pRequestMap;
      // Runs once when the reader is created, after requestMap is set and before any readNext
      // call.
      readTimestampPacket();
   }

   // Retrieve the stored packet from the model if it's there.
   //
   // Otherwise, position the stream to the location referenced by the model
   // and read the next packet for processing.
   @Nullable
   public BasePacket readNext(BasePacketModel pPacketModel) throws RXException {
      BasePacket packet;

      if (pPacketModel.haveStoredPacket()) {
         packet = pPacketModel.getPacket();
      } else {
         // Seeking to the model's offset first means each read does not depend on where the
         // previous read left the stream.
         position(pPacketModel.getByteOffset());
         packet = readNextPacket(requestMap);
      }

      return packet;
   }
}
