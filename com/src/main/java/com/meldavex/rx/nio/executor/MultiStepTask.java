package com.meldavex.rx.nio.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An executor task that consists of one or more steps that run in sequence. A step runs asynchronously and while
 * running no other steps may be executed. After the last step finishes the finish() method is executed to
 * compute the final result of the task.
 *
 * @param <Type> The result type of the task.
 */
public abstract class MultiStepTask<Type> extends AsyncTask<Type> {
    private TaskStep currentStep;
    @NotNull
    protected final List<TaskStep> steps = new ArrayList<TaskStep>();

    public MultiStepTask(NioExecutor executor, Logger logger) {
        super(executor, logger);
    }

    public void execute() {
        try {
            // Steps are started, and finish() runs, only on the executor thread. A call from any
            // other thread re-posts itself there.
            if (executor.isExecutorThread()) {
                if (!isDone()) {
                    if (!steps.isEmpty()) {
                        // Only one step is taken off the head per call. The listener re-enters
                        // execute() when that step completes, so steps run strictly in list order,
                        // one at a time.
                        currentStep = steps.remove(0);

                        logger.debug("Starting step '{}' of task '{}'", currentStep, this);

                        ObservableFuture future = currentStep.execute();
                        currentStep.setFuture(future);
                        future.addListener(listener);
                    } else {
                        // Reached when no steps remain, including when the list started empty.
                        setResult(finish());
                    }
                } else {
                    logger.debug("Skipping the rest of the steps for task '{}' since it is already complete.", this);
                }
            } else {
                executor.execute(new Runnable() {
                    public void run() {
                        MultiStepTask.this.execute();
                    }
                });
            }
        } catch (Throwable e) {
            // A throw while starting a step or inside finish() fails the whole task.
            setException(e);
        }
    }

    @Nullable
    protected abstract Type finish() throws Exception;

    /**
     * A single reusable Runnable, so each step completion posts the same object.
     */
    private final Runnable runner = new Runnable() {
        public void run() {
            execute();
        }
    };

    private final FutureListener listener = new FutureListener() {
        public void done(Future future) {
            try {
                Object result = future.get();

                currentStep.setResult(result);

                logger.debug("Finished step '{}' of task '{}' with result: {}", currentStep, MultiStepTask.this, result);
            } catch (ExecutionException e) {
                logger.debug("Finished step '{}' of task '{}' with exception: {}", currentStep, MultiStepTask.this, e.getCause().getMessage());
                // The ExecutionException is unwrapped so the task fails with the step's own
                // exception.
                setException(e.getCause());
            } catch (Throwable e) {
                logger.debug("Finished step '{}' of task '{}' with exception: {}", currentStep, MultiStepTask.this, e.getMessage());
                setException(e);
            }

            //  Continue with the next step on the executor thread.
            executor.execute(runner);
        }
    };
}
