package com.meldavex.rx.replay.aversion2.tracefile.packet.header;

import com.meldavex.rx.xserver.trace.TracePacketType;

//----------------------------------------------------------------------------
public class PacketHeader extends BasePacketHeader
{
   //  Public interface
   //*********************
   public PacketHeader( long byteOffset, int clientIndex, long timestamp, TracePacketType type )
   {
      // This constructor takes byteOffset first, but the superclass takes clientIndex, timestamp,
      // byteOffset, so the arguments are reordered here; callers must match this class's order.
      super( clientIndex, timestamp, byteOffset, type );
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
