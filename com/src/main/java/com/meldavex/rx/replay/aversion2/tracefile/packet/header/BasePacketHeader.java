/*
 * Holds the fields every trace packet header shares: client index, timestamp, byte offset in the
 * file and packet type. All of them are final and set once in the constructor. The getters are
 * final, so subclasses can add fields but cannot change how these are reported. toString and
 * isHeaderPacket both work from the stored type.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet.header;

import com.meldavex.rx.xserver.trace.TracePacketType;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------
public abstract class BasePacketHeader implements IPacketHeader
{
   //  Protected data
   //*******************
   protected final int clientIndex;
   protected final long timestamp;
   protected final long byteOffset;
   @NotNull protected final TracePacketType type;

   //  Public interface
   //*********************
   public BasePacketHeader( int clientIndex, long timestamp, long byteOffset, @NotNull TracePacketType type )
   {
      this.clientIndex = clientIndex;
      this.timestamp = timestamp;
      this.byteOffset = byteOffset;
      this.type = type;
   }

   @Override
   public final long getByteOffset()
   {
      return byteOffset;
   }

   @Override
   public final int getClientIndex()
   {
      return clientIndex;
   }

   @Override
   public final long getTimestamp()
   {
      return timestamp;
   }

   @Override
   public
   @NotNull
   final TracePacketType getType()
   {
      return type;
   }

   @Override
   public String toString()
   {
      // Example: offset 128, client 3, type TimeStamp gives "@128 Client 3 TimeStamp(n)", where n
      // is the enum ordinal, which changes if the enum's constants are reordered.
      return new StringBuilder().append( '@' ).append( byteOffset ).append( " Client " ).append( clientIndex )
                                .append( ' ' ).append( type ).append( '(' ).append( type.ordinal() ).append( ')' )
                                .toString();
   }

   @Override
   public final boolean isHeaderPacket()
   {
      // Only these seven types count as header packets; every other type, including constants
      // added to the enum later, returns false.
      switch( type ) {
         case TimeStamp:
         case AtomPacket:
         case EnvValuePacket:
         case RegistryNameValue:
         case RegistryPacket:
         case Data:
         case First:
            return true;
         default:
            return false;
      }
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
