package com.meldavex.rx.replay.aversion2.tracefile.packet.header;

import com.meldavex.rx.xserver.trace.TracePacketType;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------
public class TimestampPacketHeader extends PacketHeader
{
   //  Public data
   //*******************
   public final int rawTraceVersion;
   public final String timeString;

   //  Public interface
   //*********************
   public TimestampPacketHeader( long offset, int clientIndex, long timestamp, int rawTraceVersion,
                                 @NotNull String timeString )
   {
      // The type is always TimeStamp, so isHeaderPacket returns true for every instance.
      super( offset, clientIndex, timestamp, TracePacketType.TimeStamp );
      this.rawTraceVersion = rawTraceVersion;
      // timeString must not be null. isOldRXAHeader and TimestampPacket.getDetails call isEmpty on
      // it directly.
      this.timeString = timeString;
   }

   /**
    * Old trace files carry neither a timestamp nor a time string in this header.
    *
    * @return true if both the timestamp is zero and the time string is empty
    */
   public boolean isOldRXAHeader()
   {
      return (timestamp == 0L) && timeString.isEmpty();
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
