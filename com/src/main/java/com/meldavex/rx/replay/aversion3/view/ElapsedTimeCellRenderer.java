/*
 * Table cell renderer that turns a Long count of milliseconds, or of microseconds when constructed
 * with that flag, into hours:minutes:seconds text followed by a millisecond suffix, then lets
 * DefaultTableCellRenderer draw that string. The static buildMsTimeString does the formatting and
 * can also be called on its own.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.replay.aversion2.tracefile.packet.TimestampPacket;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an elapsed time in milliseconds in a table cell.
 */
public class ElapsedTimeCellRenderer extends DefaultTableCellRenderer {

  private static final long MILLIS_IN_SECOND = 1 * 1000L;
  private static final long MILLIS_IN_MINUTE = 60 * MILLIS_IN_SECOND;
  private static final long MILLIS_IN_HOUR = 60 * MILLIS_IN_MINUTE;
  private final boolean isMicroseconds;

  public ElapsedTimeCellRenderer(boolean isMicroseconds) {
    this.isMicroseconds = isMicroseconds;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                 int row, int column) {
    // The cell value must be a non-null Long; microseconds are truncated to whole milliseconds, so
    // 3723045123 becomes 3723045.
    long millis = (Long)value;
    if (isMicroseconds) {
      millis = millis / 1000L;
    }

    return super.getTableCellRendererComponent(table, buildMsTimeString(millis), isSelected, hasFocus, row, column);
  }


  public static String buildMsTimeString(long millis) {
    // Convert milliseconds to hours, minutes, second, milliseconds.
    int hours = (int)(millis / MILLIS_IN_HOUR);
    // Each step subtracts the whole units just counted; for 3723045 ms this yields 1 hour, 2
    // minutes and 3 seconds, with 45 ms left over.
    millis -= hours * MILLIS_IN_HOUR;
    int minutes = (int)(millis / MILLIS_IN_MINUTE);
    millis -= minutes * MILLIS_IN_MINUTE;
    int seconds = (int)(millis / MILLIS_IN_SECOND);
    millis -= seconds * MILLIS_IN_SECOND;

    StringBuilder buffer = new StringBuilder();
    buffer.append(TimestampPacket.twoDigits(hours));
    buffer.append(':');
    buffer.append(TimestampPacket.twoDigits(minutes));
    buffer.append(':');
    buffer.append(TimestampPacket.twoDigits(seconds));
    // The leftover milliseconds are not padded, so the example above ends in " +45ms".
    buffer.append(" +" + millis + "ms");

    return buffer.toString();
  }
}
