/*
 * Installs a process-wide uncaught exception handler that logs each uncaught throwable with its
 * thread name and, on an OutOfMemoryError, writes a heap dump to the file given at registration.
 * The dump happens at most once because the stored path is consumed on first use.
 */
package com.meldavex.rx.launcher;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A global exception handler for RXLauncher.
 *
 */
class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger logger = LogManager.getLogger();
    private static final AtomicReference<String> heapDumpFileRef = new AtomicReference<>();

    @SuppressWarnings("SpellCheckingInspection")
    public static void register(String heapDumpFile) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        // Passing null here means no heap dump is ever written.
        heapDumpFileRef.set(heapDumpFile);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while logging or dumping is swallowed so the handler itself never throws.
        try {
            logger.error("Uncaught exception on thread '" + thread.getName() + "': ", throwable);
            maybeDumpHeap(throwable);
        } catch (Throwable ignored) {
        }
    }

    private void maybeDumpHeap(Throwable throwable) {
        if (throwable instanceof OutOfMemoryError) {
            // getAndSet(null) consumes the path, so only the first OutOfMemoryError dumps the
            // heap; later ones find null and skip.
            String heapDumpFile = heapDumpFileRef.getAndSet(null);
            if (heapDumpFile != null) {
                HeapDumper.dumpHeap(heapDumpFile);
            }
        }
    }
}
