/*
 * Sits in a decorator chain of display cursors and plays animated cursors. When handed a
 * CursorAnimatorMultiple, it shows the animator's current frame through the next decorator and
 * schedules a timer on the server's executor for the frame delay. The timer forwards a
 * PseudoRawCursorTimerEvent to the server with the screen and serial numbers, and timerEvent
 * advances the frame only when that serial matches. Each change of animation cancels the pending
 * timer and increments the serial number, and a non-animated cursor ends the animation and passes
 * straight through.
 */
package com.meldavex.rx.xserver.extensions.render.cursor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCursorTimerEvent;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorMultiple;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.IDisplayCursor;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenderDisplayCursor extends ADisplayCursor {

    private final int screenNbr;
    @OmitFromEqualsAndHashCode
    @NotNull
    private final XServer server;
    @OmitFromEqualsAndHashCode
    @Nullable
    private transient ScheduledFuture<Void> timerFuture;

    /**
     * Incremented on every animation change; timerEvent ignores events whose serial differs from
     * this value.
     */
    private int serialNumber;
    @Nullable
    private CursorAnimatorMultiple animCursor;

    public RenderDisplayCursor(final DecoratorChain<IDisplayCursor> decoratorChain) {
        super(decoratorChain);
        // The server and screen number are captured once from the screen, so the timer task can
        // build its event without looking them up again.
        this.server = getScreen().getServer();
        this.screenNbr = getScreen().getMyNum();
        this.timerFuture = null;
        this.animCursor = null;
        this.serialNumber = 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        final RenderDisplayCursor that = (RenderDisplayCursor) obj;

        return (this.screenNbr == that.screenNbr) && (this.serialNumber == that.serialNumber) && ((this.animCursor !=
                null) ? this.animCursor.equals(that.animCursor) : (that.animCursor == null));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.screenNbr;
        result = 31 * result + this.serialNumber;
        result = 31 * result + ((this.animCursor != null) ? this.animCursor.hashCode() : 0);
        return result;
    }

    @Override
    public void displayCursor(final ICursor cursor) {
        if (cursor instanceof CursorAnimatorMultiple) {
            // Redisplaying the animator that is already playing does nothing, so its index and
            // pending timer are left as they are.
            if (cursor != this.animCursor) {
                // change animation cursors
                changeAnimCursor((CursorAnimatorMultiple) cursor);

                // initialize the multiplexer and get the first frame
                if (this.animCursor != null) {
                    // A newly set animation always starts from its first frame.
                    this.animCursor.resetIndex();
                    setNextCursorInAnimation();
                }
            }
        }
        else {
            // Switching away from an animation cancels its timer and bumps the serial, so events
            // that are still queued stop advancing frames.
            if (this.animCursor != null) {
                // changing cursor animation objects - set serial number for
                // future events
                changeAnimCursor(null);
            }
            // A non-animated cursor reaches the next decorator unchanged.
            next().displayCursor(cursor);
        }
    }

    @Override
    public void timerEvent(final int eventSerialNumber) {
        // For example, after one change serialNumber is 1, so an event carrying 0 comes from an
        // earlier animation and is skipped.
        if ((this.serialNumber == eventSerialNumber) && (this.animCursor != null)) {
            // update index and display new cursor
            this.animCursor.advanceIndex();
            setNextCursorInAnimation();
        }
        // always pass the event on to the next decorator

        next().timerEvent(eventSerialNumber);
    }

    private void changeAnimCursor(@Nullable final CursorAnimatorMultiple cursor) {
        if (this.timerFuture != null) {
            // cancel(false) stops a timer that has not yet fired, but does not interrupt a task
            // that is already running.
            this.timerFuture.cancel(false);
            this.timerFuture = null;
        }
        this.animCursor = cursor;
        // Incremented after the old timer is cancelled and the new animator is stored, for both a
        // new animation and none.
        this.serialNumber++;
    }

    private void setNextCursorInAnimation() {
        assert this.animCursor != null;
        next().displayCursor(this.animCursor.getSingleCursor());
        // Each frame schedules only the next timer, so the animation runs as a chain: show a
        // frame, wait its delay, receive the event, then show the next frame.
        this.timerFuture = scheduleTimer();
    }

    private ScheduledFuture<Void> scheduleTimer() {
        assert this.animCursor != null;
        final NioExecutor executor = this.server.getExecutor();
        // The delay comes from the animator's getDelay, read after the index has been reset or
        // advanced, and is interpreted as milliseconds.
        return executor.submit(new TimerRunnable(), (Void) null, this.animCursor.getDelay(), TimeUnit.MILLISECONDS);
    }

    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            // serialNumber is read when the task runs, not when it was scheduled.
            final PseudoRawCursorTimerEvent event = new PseudoRawCursorTimerEvent
                    (RenderDisplayCursor.this.screenNbr, RenderDisplayCursor.this.serialNumber);
            // The task only forwards an event to the server and does not change the cursor itself.
            RenderDisplayCursor.this.server.forwardSwingEvent(event);
        }
    }

    //region Serialization Methods
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores screenNbr, server, serialNumber and animCursor; the transient timer future is
        // not among them.
        in.defaultReadObject();

        // forget the timer event
        this.timerFuture = null;

        // run this after deserialization
        final Runnable runLater = new Runnable() {
            @Override
            public void run() {
                if (RenderDisplayCursor.this.animCursor != null) {
                    // reschedule the timer events
                    RenderDisplayCursor.this.timerFuture = scheduleTimer();
                }
            }
        };
        // Rescheduling is handed to DeserializationTaskManager with LOW_DEPENDENCY priority and is
        // not done inside readObject; a timer is restarted only if an animation was active, and
        // the animator's stored index is kept.
        DeserializationTaskManager.addTask(runLater, DeserializationPriority.LOW_DEPENDENCY);
    }
    //endregion Serialization Methods
}
