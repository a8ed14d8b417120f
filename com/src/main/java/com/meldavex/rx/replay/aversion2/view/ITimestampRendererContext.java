/*
 * Supplies a renderer with the trace's timing unit and its UTC start time.
 */
package com.meldavex.rx.replay.aversion2.view;

public interface ITimestampRendererContext
{
    boolean isMicrosecondTiming();
    long getStartTimeMillisUTC();
}
