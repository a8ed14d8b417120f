/*
 * Collects unrealize tasks and, on flush, runs them on the Swing thread in queue order. All but
 * the last are posted with invokeLater, and the last is run with invoke-and-wait, so
 * flushUnrealizes returns only after every queued task has run.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.util.Platform;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class UnrealizeManager {
    @NotNull
    final private Queue<Runnable> queuedUnrealizes = new LinkedBlockingQueue<>();

    public void addUnrealize(Runnable runnable) {
        queuedUnrealizes.add(runnable);
    }

    public void flushUnrealizes() {
        Runnable runnable = queuedUnrealizes.poll();
        // An empty queue returns without touching the Swing thread.
        if(runnable == null) {
            return;
        }
        for(Runnable nextRunnable = queuedUnrealizes.poll(); nextRunnable != null; nextRunnable = queuedUnrealizes.poll()) {
            SwingUtilities.invokeLater(runnable);
            runnable = nextRunnable;
        }
        // wait for the last one, so all queued unrealizes have run before returning
        Platform.swingInvokeAndWait(runnable);
    }
}
