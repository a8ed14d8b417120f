/*
 * Represents a traced reply that could not be matched to a known request or was not read properly.
 * It reports no opcode and logs only the reply length it was given.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet.protocol;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//----------------------------------------------------------------------------
public class InvalidReply extends RawReply
{
   /**
    * The length is only logged; this class does not use it to read or size any data.
    */
   private final int extraReplyLength;

   //-------------------------------------------------------------------------
   public InvalidReply( int clientIndex, long sequenceNumber, int extraReplyLength )
   {
      super( clientIndex, sequenceNumber );
      this.extraReplyLength = extraReplyLength;
   }

   /**
    * An invalid reply has no known OpCode.
    *
    * @return always null
    */
   @Override
   @Nullable
   public OpCode getMajorOpCode()
   {
      // Null is returned rather than a guessed opcode, so callers must handle the @Nullable
      // result.
      return (null);
   }


   /**
    * Logs the reply length and describes this reply as invalid.
    *
    * @param t  Protocol Debug Builder
    */
   @Override
   protected void debugReplyData( @NotNull ProtocolDebugBuilder t )
   {
      t.decimal( "reply length", extraReplyLength );
      t.description( "** invalid **", "This reply is for an unknown extension, or failed to read properly" );
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
