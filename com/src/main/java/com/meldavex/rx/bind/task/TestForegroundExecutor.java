/*
 * Test foreground executor that treats the thread passed to its constructor as the foreground
 * thread. Delayed and repeating tasks are scheduled on a java.util.Timer, whose own thread hands
 * each task to invokeAndWait when it fires. shutdown cancels that Timer and drops every scheduled
 * task.
 */
package com.meldavex.rx.bind.task;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class TestForegroundExecutor extends AbstractForegroundExecutor {
    private final Thread testThread;
    private final Timer timer = new Timer();

    TestForegroundExecutor(Thread testThread) {
        this.testThread = testThread;
    }

    @Override
    public boolean isForegroundThread() {
        return Thread.currentThread() == testThread;
    }

    @Override
    public <ResultType> ForegroundTimer invokeLater(final InfallibleForegroundTask<ResultType> task, long delay, TimeUnit delayUnits) {
        TimerTask timerTask = new MyTimerTask<>(task);
        timer.schedule(timerTask, (int) delayUnits.toMillis(delay));
        return new TestForegroundTimer(timerTask);
    }

    @Override
    public <ResultType> ForegroundTimer invokeLater(final InfallibleForegroundTask<ResultType> task, long delay, TimeUnit delayUnits, long period, TimeUnit periodUnits) {
        TimerTask timerTask = new MyTimerTask<>(task);
        // Timer.schedule with a period uses a fixed delay. With delay 1 s and period 200 ms, the
        // first run is at about 1000 ms and each later run starts about 200 ms after the previous
        // one actually started.
        timer.schedule(timerTask, delayUnits.toMillis(delay), periodUnits.toMillis(period));
        return new TestForegroundTimer(timerTask);
    }

    @Override
    public void shutdown() {
        timer.cancel();
    }

    private static class TestForegroundTimer implements ForegroundTimer {
        private final TimerTask task;

        private TestForegroundTimer(TimerTask task) {
            this.task = task;
        }

        @Override
        public void stop() {
            task.cancel();
        }
    }

    private class MyTimerTask<ResultType> extends TimerTask {
        private final InfallibleForegroundTask<ResultType> task;

        private MyTimerTask(InfallibleForegroundTask<ResultType> task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The Timer's single thread blocks here until the task has run through the foreground
            // executor, so a slow task holds back every later timer run.
            invokeAndWait(task);
        }
    }
}
