/*
 * Builds a readable description of a trace file's timestamp packet. It shows the trace version
 * given at construction and the header's seconds-since-epoch value, rendered as local time when it
 * is nonzero. It also shows the header's time string when present, a note when the metadata
 * reports microsecond timing, and, for old headers, the metadata's start time. The static helpers
 * turn seconds into milliseconds and milliseconds into a fixed-layout local-time string, and they
 * need no instance. getHeader casts the inherited header to TimestampPacketHeader, so getDetails
 * depends on the packet having been built with that header type.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.TimestampPacketHeader;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.trace.TraceVersion;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

//----------------------------------------------------------------------------
public class TimestampPacket extends BasePacket
{
   //  Public data
   //*******************
   public final TraceVersion traceVersion;

   //  Public interface
   //*********************
   public TimestampPacket( IPacketHeader header, TraceVersion traceVersion )
   {
      super( header );
      // The version is held by the packet rather than read from the header, and it is always the
      // first line of the details.
      this.traceVersion = traceVersion;
   }


   //-------------------------------------------------------------------------
   /**
    * Get a details string explaining this packet.
    */
   @Override
   public String getDetails( ITraceFileMetadata metaData )
   {
      // The header is cast once here; if it is not a TimestampPacketHeader, this line throws
      // ClassCastException before any text is built.
      TimestampPacketHeader timeHeader = getHeader();
      StringBuilder sb = new StringBuilder();

      sb.append( "Trace file version: " ).append( traceVersion );
      // The raw seconds value is always printed, even when it is zero, so an absent timestamp
      // still shows as "0".
      sb.append( Platform.LINE_SEPARATOR ).append( "Seconds since Jan 1 1970: " ).append( header.getTimestamp() );
      // Zero marks an absent timestamp, so no date is rendered for it; otherwise the value goes
      // through secondsToMillis, e.g. 1 becomes 1500 ms.
      if( header.getTimestamp() != 0L ) {
         sb.append( " (" ).append( convertGMTMillisToString( secondsToMillis( header.getTimestamp() ) ) ).append( ')' );
      }
      if( !timeHeader.timeString.isEmpty() ) {
         sb.append( Platform.LINE_SEPARATOR ).append( "Time string: " ).append( timeHeader.timeString );
      }

      if( metaData.isMicrosecondTiming() ) {
         sb.append( Platform.LINE_SEPARATOR ).append( "<Timestamps are in microseconds>" );
      }

      // An old header has a zero timestamp and an empty time string, so the metadata's start time
      // is shown instead; that value is already in milliseconds and is not converted.
      if( timeHeader.isOldRXAHeader() ) {
         sb.append( Platform.LINE_SEPARATOR ).append( "Last Modified time: " )
           .append( convertGMTMillisToString( metaData.getStartTimeMillisUTC() ) );
      }

      return sb.toString();
   }

   /**
    * Convert a time in whole seconds to milliseconds.  Half a second is added to
    * represent the average of the lost fraction; zero stays zero.
    */
   public static long secondsToMillis( long timeInSecs )
   {
      // Zero is kept as zero so an absent timestamp is not turned into 500 ms; for example, 10
      // seconds gives 10500 ms.
      return (timeInSecs == 0L)
         ? 0L
         : ( (timeInSecs * 1000L) + 500L );
   }

   /**
    * Convert the given time in milliseconds since Jan 1, 1970 UTC to a human-readable string.
    */
   public static String convertGMTMillisToString( long millisUTC )
   {
      // The instant is interpreted in the JVM's default time zone, so the same trace prints
      // differently on machines set to different zones.
      GregorianCalendar localTime = getLocalTime( millisUTC );
      StringBuilder sb = new StringBuilder();

      // Layout is weekday, month, padded day, padded hh:mm:ss, unpadded year, then the zone name;
      // e.g. 1500 ms with a default zone of GMT gives "Thu Jan 01 00:00:01 1970" plus the zone
      // name. getDisplayName() returns the long standard-time name in the default locale, even
      // during daylight saving.
      sb.append( dayOfWeek( localTime.get( Calendar.DAY_OF_WEEK ) ) ).append( ' ' )
        .append( month( localTime.get( Calendar.MONTH ) ) ).append( ' ' )
        .append( twoDigits( localTime.get( Calendar.DAY_OF_MONTH ) ) ).append( ' ' )
        .append( twoDigits( localTime.get( Calendar.HOUR_OF_DAY ) ) ).append( ':' )
        .append( twoDigits( localTime.get( Calendar.MINUTE ) ) ).append( ':' )
        .append( twoDigits( localTime.get( Calendar.SECOND ) ) ).append( ' ' )
        .append( localTime.get( Calendar.YEAR ) ).append( ' ' )
        .append( '(' ).append( localTime.getTimeZone().getDisplayName() ).append( ')' );

      return sb.toString();
   }

   public static GregorianCalendar getLocalTime( long millisUTC )
   {
      GregorianCalendar temp = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
      temp.clear();
      // setTimeInMillis fixes the instant, so the later zone switch changes only how the calendar
      // fields are computed, not the moment they describe.
      temp.setTimeInMillis( millisUTC );
      temp.setTimeZone( TimeZone.getDefault() );
      return temp;
   }

   public static String twoDigits( int n )
   {
      StringBuilder sb = new StringBuilder();
      // Any n below 10 gets a leading zero, including negatives, e.g. -5 becomes "0-5"; values of
      // 100 or more are returned unchanged.
      if( n < 10 ) sb.append( '0' );
      sb.append( n );
      return sb.toString();
   }

   public static String dayOfWeek( int n )
   {
      // Calendar numbers the days SUNDAY through SATURDAY; an unknown value yields "?n?" so a bad
      // field shows up in the text instead of throwing.
      switch( n ) {
         case Calendar.SUNDAY:
            return "Sun";
         case Calendar.MONDAY:
            return "Mon";
         case Calendar.TUESDAY:
            return "Tue";
         case Calendar.WEDNESDAY:
            return "Wed";
         case Calendar.THURSDAY:
            return "Thu";
         case Calendar.FRIDAY:
            return "Fri";
         case Calendar.SATURDAY:
            return "Sat";
         default:
            return "?" + n + "?";
      }
   }

   public static String month( int n )
   {
      // Calendar.MONTH is zero-based, so JANUARY is 0; any other value, such as UNDECIMBER, yields
      // "?n?".
      switch( n ) {
         case Calendar.JANUARY:
            return "Jan";
         case Calendar.FEBRUARY:
            return "Feb";
         case Calendar.MARCH:
            return "Mar";
         case Calendar.APRIL:
            return "Apr";
         case Calendar.MAY:
            return "May";
         case Calendar.JUNE:
            return "Jun";
         case Calendar.JULY:
            return "Jul";
         case Calendar.AUGUST:
            return "Aug";
         case Calendar.SEPTEMBER:
            return "Sep";
         case Calendar.OCTOBER:
            return "Oct";
         case Calendar.NOVEMBER:
            return "Nov";
         case Calendar.DECEMBER:
            return "Dec";
         default:
            return "?" + n + "?";
      }
   }

   public TimestampPacketHeader getHeader()
   {
      return (TimestampPacketHeader)header;
   }
}
//----------------------------------------------------------------------------
// E.O.F.
//----------------------------------------------------------------------------
