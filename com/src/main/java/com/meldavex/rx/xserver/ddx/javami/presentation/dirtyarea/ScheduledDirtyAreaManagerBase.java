package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticScheduledExecutorService;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This abstract implementation collects dirty areas over a asynchronous period of time and then fires a pending sync repaint after a fixed number of milliseconds.
 * <p>
 * Invoking dirty when there's already a pending sync window extends the pending area instead of starting a new one.
 * </p>
 */
public abstract class ScheduledDirtyAreaManagerBase implements IDirtyAreaManager {
    // Milliseconds between dirty state and repaint
    private static final long VERTICAL_REFRESH_DELAY = 33;
    /**
     * One scheduler thread is shared by every manager instance.
     */
    private static final StaticScheduledExecutorService executor = new StaticScheduledExecutorService() {
        @Override
        protected ScheduledExecutorService create() {
                return new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("ScheduledDirtyAreaManager", true));
        }
    };

    /**
     * A non-null value means a repaint is scheduled and new areas merge into it. Reads and writes
     * happen under this instance's lock.
     */
    private SDARunnable pendingDirty = null;

    /**
     *  Add a dirty region.
     *  <p>
     *  If a repaint is already pending, the pending region is extended to include the area. Otherwise, if the
     *  area is not empty, a new repaint is scheduled for it.
     * </p>
     *
     * @param area the area to add to the dirty region.
     */
    @Override
    public final synchronized void dirty(Box area) {
        // While a repaint is pending, every area is merged into it, even an empty one. With none
        // pending, an empty area schedules nothing.
        if (isScheduledEntry()) {
            pendingDirty.extend(area);
        } else if (!area.isEmpty()) {
            pendingDirty = new SDARunnable(area);
            // With 33 ms, bursts of dirtying reach the component at most about 30 times per
            // second.
            executor.schedule(pendingDirty, VERTICAL_REFRESH_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Clears the dirty region.
     * <p>
     * In effect this means cancelling any pending repaints (should the period not have expired yet).
     * </p>
     */
    @Override
    public final synchronized void discardDirty() {
        // The scheduled task is not cancelled. Its area is emptied instead, so the task finds it
        // empty and does nothing.
        if (isScheduledEntry()) {
            disableScheduledEntry();
        }
    }

    /**
     * Force the repaint of the dirty area(s) now.
     */
    @Override
    public final synchronized void flushDirty() {
        if (isScheduledEntry()) {
            // The area must be passed on before it is emptied below.
            handleDirtyArea(pendingDirty.area);
            disableScheduledEntry();
        }
    }

    private void disableScheduledEntry() {
        pendingDirty.area.empty();
        pendingDirty = null;
    }

    protected abstract void handleDirtyArea(Box area);

    private boolean isScheduledEntry() {
        return pendingDirty != null;
    }

    /**
     * The scheduled Runnable that drives the pending dirty.
     */
    private class SDARunnable implements Runnable {
         protected final BoxWriter area;

        protected SDARunnable(Box box) {
            this.area = new BoxWriter(box);
        }

        protected void extend(Box box) {
            area.extend(box);
        }

        @Override
        public void run() {
            // This is the same lock the public methods use, so a run cannot interleave with dirty,
            // discard or flush.
            synchronized (ScheduledDirtyAreaManagerBase.this) {
                if (!area.isEmpty()) {
                    // This is cleared before handling, so a later dirty starts a fresh scheduled
                    // window.
                    pendingDirty = null;
                    handleDirtyArea(this.area);
                }
            }
        }
    }
}
