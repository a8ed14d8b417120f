package com.meldavex.rx.xclients.rwm;

import com.meldavex.rx.xclients.rwm.widget.Widget;

import java.util.concurrent.TimeUnit;

/**
 * Interface representing a scheduler that can run tasks at a time in the future relative to a specific {@link Widget}.
 */
public interface ITaskScheduler {

   /**
    * Delay running a {@link Runnable} on the given widget according to the given delay amount and {@link TimeUnit}.
    * @param widget The widget that the {@link Runnable} operates on
    * @param r The {@link Runnable} to execute
    * @param delay The length of the delay
    * @param timeUnit The {@link TimeUnit}
    */
   void schedule(Widget widget, Runnable r, long delay, TimeUnit timeUnit);
}
