package com.meldavex.rx.replay.aversion2.tracefile.packet.protocol;

import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

//----------------------------------------------------------------------------
public class InvalidEvent extends RawEvent
{
   private final int rawEventCode;

   //-------------------------------------------------------------------------
   public InvalidEvent( int clientIndex, int eventCode )
   {
      // the high bit is masked off before looking up the event code
      super( clientIndex, EventCode.getEventCode( (eventCode & 0x7f) ), false );
      // The unmasked code is kept so debug output shows what was read. For example, 0x85 looks up
      // event code 5 but logs 133.
      rawEventCode = eventCode;
   }

   /**
    * Logs the raw event code and describes this event as invalid.
    *
    * @param t  Protocol Debug Builder
    */
   @Override
   protected void debugEventData( ProtocolDebugBuilder t )
   {
      t.decimal( "raw event code", rawEventCode );
      t.description( "** invalid **", "This event is for an unknown extension, or failed to read properly" );
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
