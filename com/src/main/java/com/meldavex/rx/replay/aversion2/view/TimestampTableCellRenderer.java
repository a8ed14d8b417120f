package com.meldavex.rx.replay.aversion2.view;

import com.meldavex.rx.replay.aversion2.tracefile.packet.TimestampPacket;

import java.awt.Component;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *  The Replay code does its own canonizing of timestamps to local times, so this custom table cell renderer
 *  renders the header row as a date and time, and the other rows as packet times.
 */
public class TimestampTableCellRenderer
    extends DefaultTableCellRenderer
{
    private final ITimestampRendererContext context;

    /**
     *
     * @param context The ITimestampRendererContext implementor that has the information we need, that we don't want to create
     *                a dependence on (isMicrosecondTiming and getStartTimeMillisUTC).
     */
    public TimestampTableCellRenderer(final ITimestampRendererContext context)
    {
        this.context = context;
    }

    /**
     * The cell value must be a Long, or the cast below throws ClassCastException.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column)
    {
        // So start by reconstructing the original long value...
        final long timestamp = (long)value;

        final long timeUTC = this.context.getStartTimeMillisUTC();
        Object useValue = value;

        // Row 0 always shows the trace start time, even when it is still zero.
        if (row == 0) {
            // Header row, show the date and time...
            useValue = String.format("<%d> %s", timeUTC, TimestampPacket.convertGMTMillisToString(timeUTC));
        } else if (timeUTC != 0 && timestamp > 0) {
            // Otherwise, show trace-relative time.  Note that if the start time (trace timestamp packet) hasn't been
            // received, then we won't show any timings...
            long packetTime = this.context.isMicrosecondTiming() ? timestamp / 1000 : timestamp;

            packetTime += timeUTC;       // Add the base time

            // Convert to local time and format up...
            final GregorianCalendar localTime = TimestampPacket.getLocalTime(packetTime);
            final StringBuilder buff = new StringBuilder();

            buff.append('<')
                .append(timestamp)
                .append("> ")
                .append(TimestampPacket.twoDigits(localTime.get(Calendar.HOUR_OF_DAY))).append(':')
                .append(TimestampPacket.twoDigits(localTime.get(Calendar.MINUTE))).append(':')
                .append(TimestampPacket.twoDigits(localTime.get(Calendar.SECOND)))
                .append(" +")
                .append(packetTime % 1000)
                .append("ms");

            useValue = buff.toString();
        }

        return super.getTableCellRendererComponent(table, useValue, isSelected, hasFocus, row, column);
    }
}
