/*
 * Label that shows the time elapsed since a start time, refreshed each second by a Swing timer.
 * The timer runs only while the label has a parent and a start time is set. setTime stores the
 * start and an offset between the Calendar and system clocks, restarts or stops the timer and
 * redraws; formatElapsed builds the string.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * A label that displays elapsed time in the form "hh:mm:ss", prefixed with "d:" when days have passed.
 * It automatically updates itself based on a given start time in System.currentTimeMillis based time.
 */
public class ElapsedTimeLabel extends JLabel {

    private static final long MILLIS_IN_SEC = 1000;
    private static final long MILLIS_IN_MIN = 60 * MILLIS_IN_SEC;
    private static final long MILLIS_IN_HOUR = 60 * MILLIS_IN_MIN;
    private static final long MILLIS_IN_DAY = 24 * MILLIS_IN_HOUR;

    /**
     * 0 means no start time: the text stays 00:00:00 and the timer is off.
     */
    private long baseMillis = 0L;
    private long sysOffsetMillis = 0L;

    @NotNull
    private final Timer timer;

    public ElapsedTimeLabel() {
        this.timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateText();
                }
        });
        updateText();

    }

    /**
     * Once the label is added to a parent, the timer starts if a start time exists; removal always
     * stops it.
     */
    public void addNotify() {
        super.addNotify();
        timerControl();
    }

    public void removeNotify() {
        super.removeNotify();
        timer.stop();
    }

    public long getTime() {
        return baseMillis;
    }

    public void setTime(final long timeMillis) {
        long old = getTime();
        // Setting the same value does nothing and fires no "time" event.
        if (baseMillis != timeMillis) {
            long calMillis = Calendar.getInstance().getTimeInMillis();
            long sysMillis = System.currentTimeMillis();
            sysOffsetMillis = calMillis - sysMillis;
            baseMillis = timeMillis;
            timerControl();
            updateText();
            firePropertyChange("time", old, baseMillis);
        }
    } 

    private void timerControl() {
        // getParent is checked because setTime may run before the label is added anywhere.
        if (baseMillis != 0 && getParent() != null) {
            timer.start();
        } else {
            timer.stop();
        }
    }

    private void updateText() {
        long incrMillis = baseMillis == 0
                ? 0
                : System.currentTimeMillis() + sysOffsetMillis - baseMillis;
        setText(formatElapsed(incrMillis));
    }

    /**
     * Negative spans show as 00:00:00. For example, 90061000 ms is 1 day, 1 hour, 1 minute and 1
     * second, giving "1:01:01:01"; days are not padded, and the other fields are padded to two
     * digits.
     */
    public static String formatElapsed(long incrMillis) {
        if (incrMillis < 0)
            incrMillis = 0;
        long days = incrMillis / MILLIS_IN_DAY;
        long hours = (incrMillis - (days * MILLIS_IN_DAY)) / MILLIS_IN_HOUR;
        long min = (incrMillis - (days * MILLIS_IN_DAY) - (hours * MILLIS_IN_HOUR))/ MILLIS_IN_MIN;
        long sec = (incrMillis - (days * MILLIS_IN_DAY) - (hours * MILLIS_IN_HOUR) - (min * MILLIS_IN_MIN)) / MILLIS_IN_SEC;

        return ((days > 0) ? Long.toString(days) + ":" : "") +
                ((hours > 9) ? Long.toString(hours) : "0" + hours) + ":"
                + ((min > 9) ? Long.toString(min) : "0" + min) + ":"
                + ((sec > 9) ? Long.toString(sec) : "0" + sec);
    }
}
