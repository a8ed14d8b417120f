package com.meldavex.rx.service.process;

import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.util.ProcessStreamWriter;
import com.meldavex.rx.util.Time;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/** Representation of a child process. */
public class ChildProcess implements ServiceControl
{
    /** Number of ms to wait for child processes to exit on their own upon shutdown. */
    private static final int SHUTDOWN_TIMEOUT_MS = 30000;

    /** Number of ms to wait for stdout/stderr after the process itself has exited. */
    private static final int PIPE_TIMEOUT_MS = 5000;

    // Log4j loggers
    private static final Logger logger = LogManager.getLogger();

    /**
     * The spawned process.
     */
    @NotNull
    private Process process;

    /**
     * User friendly description of this child process, for example "java child process hosting ApplicationService".
     */
    @NotNull
    private final String description;

    /**
     * Completes when stdout and stderr are fully copied; shutdown() waits on it.
     */
    @NotNull
    private Future<Void> shutdownFuture;

    @NotNull
    private OutputStream outputStream;

    @NotNull
    private OutputStream errorStream;

    /**
     * Instantiates a ChildProcess object passing "System.out" and "System.err" as the output and error streams.
     *
     * @param process ProcessBuilder-based process that is being wrapped.
     * @param description Human readable description of the process.
     *
     * @see java.lang.ProcessBuilder
     */
    public ChildProcess(@NotNull Process process, @NotNull String description)
    {
        this(process, description, System.out, System.err);
    }

    /**
     * Instantiates ChildProcess object.
     *
     * @param process ProcessBuilder-based process that is being wrapped.
     * @param description Human readable description of the process.
     * @param errStream OutputStream to write errors to.
     * @param outStream OutputStream to write output to.
     *
     * @see java.lang.ProcessBuilder
     */
    public ChildProcess(@NotNull Process process, @NotNull String description, @NotNull OutputStream outStream,
                        @NotNull OutputStream errStream)
    {
        this.process = process;
        this.description = description;
        outputStream = outStream;
        errorStream = errStream;
        // Starts copying the child's stdout and stderr to the given streams right away, so its
        // output pipes are drained from the start.
        shutdownFuture = ProcessStreamWriter.plugTogetherPair(process.getInputStream(), outStream, process.getErrorStream(), errStream, description);
    }

    /**
     * Updates the ChildProcess fields with that of the instantiated process.
     *
     * @param process A child process which has already started.
     */
    public void updateChildProcess(@NotNull Process process) {
        // Replaces both the process and the stream future. shutdown() then waits only on the new
        // future.
        this.process = process;
        shutdownFuture = ProcessStreamWriter.plugTogetherPair(process.getInputStream(), outputStream, process.getErrorStream(), errorStream, description);
    }

    /**
     * exitValue() throws IllegalThreadStateException while the process runs, so this checks status
     * without blocking.
     */
    public boolean isAlive() {
        try {
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException ignore) {
            return true;
        }
    }

    public void waitFor() throws InterruptedException {
        process.waitFor();
    }

    /**
     * Polls every 500 ms. With millis=1200 it sleeps three times and returns false after about
     * 1500 ms. With millis<=0 it returns false at once if the process is alive. The result
     * reflects the state seen before the last sleep.
     */
    public boolean waitFor(long millis) throws InterruptedException {
        long POLL_TIME_MS = 500L;
        long remaining = millis;
        while (isAlive())
        {
            if(remaining > 0) {
                Thread.sleep(POLL_TIME_MS);
            }

            remaining -= POLL_TIME_MS;

            if(remaining <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws IllegalThreadStateException while the process is still running.
     */
    public int exitValue() throws IllegalThreadStateException {
        return process.exitValue();
    }

    /**
     * Returns the user friendly description of this child process provided by the creator.
     *
     * @return user friendly description of this child process provided by the creator.
     */
    @NotNull
    public String getDescription()
    {
        return description;
    }

    /**
     * Shuts down the child process represented by this object.
     *
     * @throws InterruptedException If the shutdown activity was interrupted before completion.
     */
    @Override
    public void shutdown() throws InterruptedException {
        long start = Time.milliTime() ;

        logger.info("Signalling process " + description + " to shut down");

        // For the process to exit on its own naturally, we must:
        //  (a) close its standard input stream; and
        //  (b) wait for it to exit.
        // If the the process does not exit within SHUTDOWN_TIMEOUT_MS, we must
        // kill the process;

        // The shutdown logic requires waiting for the process to exit, but if
        // the process does not exit on its own within specified timeout, we
        // must interrupt the waiter. So, the shutdown activity is executed in
        // its own thread.

        // Execute the shutdown logic in its own thread.
        Thread shutdownThread = new Thread(new Shutdown(), "Shutdown " + description);

        shutdownThread.start();

        // Wait for at most SHUTDOWN_TIMEOUT_MS for the process to exit.
        logger.debug("Waiting up to {}ms for process {} to exit", SHUTDOWN_TIMEOUT_MS, description);
        // Bounded wait of 30000 ms for the child to exit after its stdin is closed.
        shutdownThread.join(SHUTDOWN_TIMEOUT_MS);

        // If the shutdown thread has not exited at this point, it means we need to kill the process.
        if (shutdownThread.isAlive())
        {
            logger.warn("Process " + description + " has not exited on its own after " + SHUTDOWN_TIMEOUT_MS + "ms");

            // Interrupt the shutdown thread and wait for it to finish.
            logger.debug("Interrupting shutdown thread in order to kill process {}", description);
            // The interrupt makes waitFor() in Shutdown throw, which destroys the process. The
            // following join has no limit and waits for that to finish.
            shutdownThread.interrupt();

            // At this point the shutdown thread may be interrupted, or it may be racing to exit normally.
            shutdownThread.join();

            logger.debug("Process {} killed.", description);
        }
        else
        {
            // If we get here, then the child process has exited on its own.

            long end = Time.milliTime();
            long diff = end - start;
            // The shutdown thread finished without being interrupted, so waitFor() returned and
            // exitValue() will not throw.
            logger.info("Process " + description + " exited on its own after " + diff + "ms with exit code " +
                    process.exitValue());
        }

        // Wait for the the streams to quiesce.
        try
        {
            // The output copiers get at most 5000 ms after exit. A timeout or copier failure is
            // only logged, but an interrupt still propagates.
            shutdownFuture.get(PIPE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        catch (ExecutionException | TimeoutException e)
        {
            logger.error("Error waiting for output streams to close", e);
        }
    }

    /**
     * Closes the spawned process's standard input and waits for it to exit;
     * if this thread is interrupted while waiting, the process is destroyed.
     */
    private class Shutdown implements Runnable
    {
        /**
         * Close the child process's standard input stream and wait for it
         * to exit, destroying it when interrupted.
         */
        @Override
        public void run()
        {
            // Close the child process's stdin.
            try
            {
                logger.trace("Closing the input stream for process {}", description);
                // Closing stdin gives the child end-of-input, which is its signal to exit on its
                // own.
                process.getOutputStream().close();
            }
            catch (IOException e)
            {
                logger.warn("Caught IOException closing the input stream for process " + description, e);
            }

            // Wait for the child process to exit; an interrupt means it took
            // too long and must be destroyed.
            try
            {
                logger.debug("Waiting for process {}to exit on its own", description);
                process.waitFor();
                logger.debug("Process {} exited on its own with exit code {}", description, process.exitValue());
            }
            catch (InterruptedException e)
            {
                logger.debug("Destroying process {}", description);
                // Reached only through the interrupt that shutdown() sends after the timeout.
                process.destroy();
            }
        }
    }

}
