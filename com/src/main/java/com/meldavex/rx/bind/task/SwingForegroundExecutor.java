/*
 * Runs foreground tasks on the Swing event dispatch thread, which is the thread isForegroundThread
 * checks for. Each task added through addTask also posts a TaskRunner to the Swing event queue, so
 * the inherited dispatch() runs later on that thread. Delayed and repeating tasks use a
 * javax.swing.Timer whose listener runs the task on that thread, and the returned
 * SwingForegroundTimer stops it.
 */
package com.meldavex.rx.bind.task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class SwingForegroundExecutor extends AbstractForegroundExecutor {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The same runner is posted once for every added task, so the event queue gets one dispatch()
     * call per addTask call.
     */
    private final TaskRunner taskRunner = new TaskRunner();

    @Override
    public boolean isForegroundThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public <ResultType> ForegroundTimer invokeLater(final InfallibleForegroundTask<ResultType> task, long delay, TimeUnit delayUnits) {
        Runnable runnable = new RunnableAdapter<>(task, true);
        TimerAction action = new TimerAction(runnable);
        Timer timer = new Timer((int) delayUnits.toMillis(delay), action);
        timer.setRepeats(false);
        logger.trace("Starting timer: {}", timer);
        timer.start();
        return new SwingForegroundTimer(timer);
    }

    @Override
    public <ResultType> ForegroundTimer invokeLater(final InfallibleForegroundTask<ResultType> task, long delay, TimeUnit delayUnits, long period, TimeUnit periodUnits) {
        Runnable runnable = new RunnableAdapter<>(task, true);
        TimerAction action = new TimerAction(runnable);
        Timer timer = new Timer((int) delayUnits.toMillis(delay), action);
        timer.setRepeats(true);
        // The Timer constructor sets both the initial delay and the delay between fires to the
        // start delay, and this line replaces only the delay between fires. With delay 2 s and
        // period 500 ms, the first fire is at 2000 ms and later fires come every 500 ms.
        timer.setDelay((int)periodUnits.toMillis(period));
        logger.trace("Starting timer: {}", timer);
        timer.start();
        return new SwingForegroundTimer(timer);
    }

    @Override
    protected synchronized void addTask(Runnable task) {
        SwingUtilities.invokeLater(taskRunner);
        super.addTask(task);
    }

    @Override
    public void shutdown() {

    }

    private class SwingForegroundTimer implements ForegroundTimer {
        private final Timer timer;

        private SwingForegroundTimer(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void stop() {
            // Off the event dispatch thread, stop calls itself again through invokeAndWait, so the
            // Swing timer is always stopped on that thread and the caller blocks until it is.
            if (isForegroundThread()) {
                logger.trace("Stopping timer: {}", timer);
                timer.stop();
            }
            else {
                invokeAndWait(new InfallibleForegroundRunnable() {
                    @Override
                    protected void run() {
                        stop();
                    }
                });
            }
        }
    }

    private static class TimerAction implements ActionListener {
        private final Runnable runnable;

        private TimerAction(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Timer timer = (Timer) event.getSource();

            // Only one-shot timers are stopped here, before the task runs; repeating timers keep
            // firing until SwingForegroundTimer.stop is called.
            if (!timer.isRepeats()) {
                logger.trace("Stopping timer: {}", timer);
                timer.stop();
            }
            runnable.run();
        }
    }

    private class TaskRunner implements Runnable {
        @Override
        public void run() {
            dispatch();
        }
    }
}
