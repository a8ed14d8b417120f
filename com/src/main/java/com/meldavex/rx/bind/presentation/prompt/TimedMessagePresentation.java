/*
 * Adds a countdown to a message presentation. startCountdown runs on the foreground thread and
 * starts a background loop. Each tick asks the foreground executor to subtract updateFrequency
 * from remainingTime and call update, then sleeps for the returned number of milliseconds.
 * initialTime has no default and must be set first, while updateFrequency defaults to 1000.
 * Starting cancels any earlier timer, so at most one runs at a time.
 */
package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;

public class TimedMessagePresentation extends MessagePresentation {
    private final MutableValue<Integer> initialTime;
    private final MutableValue<Integer> remainingTime;
    private final MutableValue<Integer> updateFrequency;

    private final TaskExecutors executors;
    /**
     * Holds the running countdown, or null when none runs. It is only touched after
     * verifyForegroundThread.
     */
    private BackgroundTask<Void> timerTask;

    public TimedMessagePresentation(final TaskExecutors interactionExecutors, final MessagePrompt prompt) {
        super(interactionExecutors, prompt);

        executors = interactionExecutors;

        initialTime = ValueHolder.create(Integer.class);
        remainingTime = ValueHolder.create(Integer.class);
        updateFrequency = ValueHolder.create(1000);
        timerTask = null;
    }

    public MutableValue<Integer> getInitialTime() {
        return initialTime;
    }

    public MutableValue<Integer> getRemainingTime() {
        return remainingTime;
    }

    public MutableValue<Integer> getUpdateFrequency() {
        return updateFrequency;
    }

    public void startCountdown() {
        executors.verifyForegroundThread();

        if (initialTime.getValue() == null) {
            throw new RuntimeException("TimedMessagePresentation.initialTime() must be set before starting countdown");
        }
        if (updateFrequency.getValue() <= 0) {
            throw new RuntimeException("TimedMessagePresentation.updateFrequency() must be positive in order to count down");
        }

        cancelTimer();

        // Starts one step above initialTime because the first tick subtracts a step before
        // anything else happens. With initialTime 3000 and step 1000, the first tick leaves 3000.
        remainingTime.setValue(initialTime.getValue() + updateFrequency.getValue());

        timerTask = new BackgroundRunnable("TimedMessagePresentationThread", executors) {
            protected void run() throws RXException, InterruptedException {
                try {
                    while (true) {
                        InfallibleForegroundCallable<Integer> task = new InfallibleForegroundCallable<Integer>() {
                            @Override
                            protected Integer call() {
                                remainingTime.setValue(remainingTime.getValue() - updateFrequency.getValue());

                                // update runs only while time is left, so a tick that reaches zero
                                // or below does not call it.
                                if (remainingTime.getValue() > 0) {
                                    update();
                                }

                                // Returns the next sleep, capped at what remains. With 2500 and
                                // step 1000, the ticks leave 2500, 1500 and 500, then -500. That
                                // last tick returns a negative wait, which ends the loop.
                                return Math.min(remainingTime.getValue(), updateFrequency.getValue());
                            }
                        };

                        // Running the tick on the foreground executor keeps every write to these
                        // values on that thread; the background thread only waits and sleeps.
                        Integer wait = executors.getForegroundExecutor().invokeAndWait(task);

                        if (wait == null || wait < 0) {
                            break;
                        } else {
                            Thread.sleep(wait);
                        }
                    }
                } catch (InterruptedException e) {
                    // Thread canceled.
                }
            }
        };
        executors.getBackgroundExecutor().execute(timerTask);
    }

    public void cancelTimer() {
        executors.verifyForegroundThread();

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    protected void update() {
    }
}
