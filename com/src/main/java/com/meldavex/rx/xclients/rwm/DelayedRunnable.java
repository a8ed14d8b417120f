package com.meldavex.rx.xclients.rwm;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.rwm.widget.Widget;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorWithBadID;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Helper class for running a {@link Runnable} on some {@link Widget} some time in the future.
 */
public class DelayedRunnable implements Runnable, Comparable {
   private static final Logger logger = LogManager.getLogger();

   @OmitFromEqualsAndHashCode
   @NotNull private final Widget widget;
   @OmitFromEqualsAndHashCode
   @NotNull private final Runnable myRunnable;
   /**
    * Absolute due time in Time.milliTime() milliseconds. Ordering, equality and hashing use only
    * this value.
    */
   private final long runTime;

   /**
    * @param widget The {@link Widget} that this task works on
    * @param r The {@link Runnable} to run
    * @param delay The amount of time to delay running the task
    * @param timeUnit The unit of the delay
    */
   public DelayedRunnable(@NotNull Widget widget, @NotNull Runnable r, long delay, TimeUnit timeUnit) {
      this.widget = widget;
      myRunnable = r;
      // A delay of 2 SECONDS gives now + 2000. Converting to milliseconds truncates, so 500
      // MICROSECONDS is due at once.
      runTime = Time.milliTime() + TimeUnit.MILLISECONDS.convert(delay, timeUnit);
   }

   @Override
   public int compareTo(@NotNull Object o) {
      // A non-DelayedRunnable throws IllegalArgumentException rather than ClassCastException.
      if (o instanceof DelayedRunnable) {
         final DelayedRunnable other = (DelayedRunnable) o;
         return runTime < other.runTime ? -1 : (runTime == other.runTime ? 0 : 1);
      } else {
         throw new IllegalArgumentException("Parameter not of class DelayedRunnable: " + o);
      }
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      DelayedRunnable that = (DelayedRunnable) o;

      // Two tasks due in the same millisecond are equal even with different widgets or runnables,
      // which matches compareTo.
      return runTime == that.runTime;
   }

   @Override
   public int hashCode() {
      return (int) (runTime ^ (runTime >>> 32));
   }

   @Override
   public void run() {
      // Only ErrorReplyException is caught here; any other exception reaches the caller.
      try {
         myRunnable.run();
      } catch (ErrorReplyException e) {
         final IRawError firstError = e.getFirstError();
         assert firstError.getErrorCode() != null;
         switch (firstError.getErrorCode()) {
            case BadDrawable:
            case BadWindow:
               //noinspection CastToConcreteClass
               final RawErrorWithBadID idError = (RawErrorWithBadID) firstError;
               // A bad ID belonging to this widget means its window went away before the task ran,
               // so it is logged at debug level only.
               if (widget.isRelatedXID(idError.badResourceID)) {
                  // Expected if the window was deleted before the task ran.
                  if (logger.isDebugEnabled()) {
                     logger.debug("A scheduled task ran for a window that has been deleted: 0x" + Integer.toHexString(idError.badResourceID), e);
                  }
               } else {
                  // Some other window id.
                  reportUnexpectedProtocolError(e);
               }
               break;

            default:
               reportUnexpectedProtocolError(e);
         }
      }
   }

   private void reportUnexpectedProtocolError(ErrorReplyException e) {
      logger.warn("An unexpected protocol error was received while running a scheduled task for widget window 0x" + Integer.toHexString(widget.getWindowID()), e);
   }

   public long getMillisLeft() {
      // Clamped so an overdue task reports 0, never a negative value.
      return Math.max(0, runTime - Time.milliTime());
   }

   public boolean isRunnable() {
      return getMillisLeft() == 0;
   }

}
