/*
 * Read-only view of a trace packet header: its byte offset in the file, owning client, timestamp,
 * packet type, and whether that type counts as a header packet.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet.header;

import com.meldavex.rx.xserver.trace.TracePacketType;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------
public interface IPacketHeader
{
   long getByteOffset();
   int getClientIndex();
   long getTimestamp();
   @NotNull TracePacketType getType();
   boolean isHeaderPacket();
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
