/*
 * Represents a traced error that belongs to an unknown extension or could not be read properly. It
 * keeps every field of RawErrorWithBadID unchanged and only alters the debug output.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet.protocol;

import com.meldavex.rx.xserver.clientconnector.error.RawErrorWithBadID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

//----------------------------------------------------------------------------
public class InvalidError extends RawErrorWithBadID
{
   public InvalidError( int clientIndex, int errorCode, long sequenceNumber, int badResourceID, int minorOpcode,
                        int majorOpcode )
   {
      super( clientIndex, errorCode, sequenceNumber, badResourceID, minorOpcode, majorOpcode );
   }

   /**
    * Describes this error as invalid.
    *
    * @param t  Protocol Debug Builder
    */
   @Override
   protected void debugErrorPadBytes( ProtocolDebugBuilder t )
   {
      // Instead of describing pad bytes, this override writes only the invalid marker and its
      // explanation.
      t.description( "** invalid **", "This error is for an unknown extension, or failed to read properly" );
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
