/*
 * Each stream is copied by its own ProcessStreamWriter, run as a FutureTask on a daemon thread.
 * plugTogetherPair starts a third daemon thread that waits for both copies, so a single future
 * reports that both ended. Daemon threads do not keep the JVM running after the main threads
 * finish. A copy stops at end of stream or at the first IOException. The exception is logged at
 * debug level and the copy still ends normally.
 */
package com.meldavex.rx.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copies a child process's output streams to other streams on threads of their own, so the child never
 * blocks on a full pipe. The destination streams are flushed but not closed.
 */
public final class ProcessStreamWriter implements Runnable {
    private static final Logger logger = LogManager.getLogger();

    private final InputStream input;
    private final OutputStream output;
    private final String description;

    private ProcessStreamWriter(InputStream input, OutputStream output, String description) {
        this.input = input;
        this.output = output;
        this.description = description;
    }

    /**
     * Starts copying the process's standard output and standard error. The returned future is done when both
     * have ended.
     */
    public static Future<Void> plugTogetherPair(InputStream processOutput, OutputStream output,
                                                InputStream processError, OutputStream error, String description) {
        final Future<Void> outFuture = start(processOutput, output, description + " stdout");
        final Future<Void> errFuture = start(processError, error, description + " stderr");
        FutureTask<Void> both = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException, ExecutionException {
                // Waiting on stdout first and then stderr costs nothing, since both copies already
                // run at the same time. An unchecked exception thrown inside either copy arrives
                // here as an ExecutionException and makes the combined future fail.
                outFuture.get();
                errFuture.get();
                return null;
            }
        });
        startThread(both, description + " streams");
        return both;
    }

    private static Future<Void> start(InputStream input, OutputStream output, String description) {
        // A FutureTask with a null result turns the Runnable into a Future<Void> that is done when
        // run returns.
        FutureTask<Void> task = new FutureTask<>(new ProcessStreamWriter(input, output, description), null);
        startThread(task, description);
        return task;
    }

    private static void startThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, "ProcessStreamWriter " + name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        // Each chunk, up to 4096 bytes, is written and flushed at once, so output appears as the
        // child produces it and not when a buffer fills.
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                output.flush();
            }
        } catch (IOException e) {
            // A read or write failure ends only this copy. Its future still completes normally, so
            // callers cannot tell a broken copy from end of stream.
            logger.debug("Stopped copying " + description, e);
        }
    }
}
