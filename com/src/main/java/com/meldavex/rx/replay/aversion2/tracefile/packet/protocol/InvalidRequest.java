/*
 * Represents a traced request with an unknown or unreadable opcode. It is built as a no-operation
 * request with no pad words and keeps the raw opcode and detail byte for the debug dump.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet.protocol;

import com.meldavex.rx.xserver.clientconnector.request.RawNoOperationRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

//----------------------------------------------------------------------------
public class InvalidRequest extends RawNoOperationRequest
{
   /**
    * This single empty array is shared by every instance as the pad-word list handed to the
    * superclass.
    */
   public static final int[] NO_PAD_WORDS = new int[0];
   public final int invalidOpCode;
   public final byte invalidDetailByte;

   //-------------------------------------------------------------------------
   public InvalidRequest( int clientIndex, long sequenceNumber, int opcode, byte detail )
   {
      super( clientIndex, sequenceNumber, NO_PAD_WORDS );
      invalidOpCode = opcode;
      invalidDetailByte = detail;
   }


   @Override
   public void traceRequestData( ProtocolDebugBuilder t )
   {
      t.description( "note", "---- Invalid Request ----" );
      t.decimal( "raw OpCode", invalidOpCode );
      // Java bytes are signed, so the detail byte is masked with Mask.BYTE_MASK before it is
      // logged as a decimal.
      t.decimal( "detail byte", (invalidDetailByte & Mask.BYTE_MASK) );
      t.description( "** invalid **", "This request is for an unknown extension, or failed to read properly" );
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
