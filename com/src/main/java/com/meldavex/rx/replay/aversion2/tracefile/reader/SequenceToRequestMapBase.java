package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for implementations of SequenceToRequestMapData, holding the last timing response.
 */
public abstract class SequenceToRequestMapBase implements SequenceToRequestMapData {
   /**
    * Tracks the last timing response registered for this client data.
    */
   @Nullable
   private BasePacket lastTimingResponse = null;

   @Override
   @Nullable
   public BasePacket getLastTimingResponse() {
      return lastTimingResponse;
   }

   @Override
   public void setLastTimingResponse( @Nullable BasePacket lastTimingResponse) {
        this.lastTimingResponse = lastTimingResponse;
    }

    @Override
    public void clear() {
       // Only the timing response held by this base is dropped here.
       lastTimingResponse = null;
    }
}
