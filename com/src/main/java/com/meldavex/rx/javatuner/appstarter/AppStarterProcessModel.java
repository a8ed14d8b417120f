/*
 * Tracks one launched child JVM along with the builder that started it, a tee of its output and a
 * thread that waits for it to exit. After construction the caller starts the watcher with
 * startWatcher. When the child ends, the watcher records the stop time under this object's lock
 * and calls notifyAll on the shared notify object. If the child ended because its heap could not
 * be reserved, isFailedForHeap reports it, and getBuilderWithReducedMaxHeap rewrites the maximum
 * heap argument of the same builder for a retry.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.javatuner.environment.files.ApplicationPropertiesFile;
import com.meldavex.rx.javatuner.environment.jvmarg.MemoryJVMArgument;
import com.meldavex.rx.javatuner.model.JavaTunerProcessModel;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.process.ChildProcess;
import com.meldavex.rx.util.Time;

import java.util.ListIterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class AppStarterProcessModel {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Megabytes taken off the maximum heap on each retry; the result is never allowed below the
     * minimum heap.
     */
    private static final int HEAP_RETRY_REDUCTION_MB = 100;
    /**
     * Minimum heap in megabytes assumed for a retry when the command line carries no parsable
     * minimum heap argument.
     */
    private static final int DEFAULT_MINIMUM_RETRY_MB = 256;
    /** Regular expression matching the child's output when the JVM could not reserve its heap */
    public static final String NO_SPACE_MSG = "Could not reserve enough space for .*object heap";

    public final InstalledApplication applicationEnum;
    private final ApplicationPropertiesFile appTuningFile;
    public final ProcessBuilder processBuilder;
    public final TeeOutputStream teedOut;
    public final ChildProcess childProcess;
    public final Thread exitWatcherThread;
    public final long startTime;
    private final Object notifyObject;
    /**
     * Set by the watcher thread once the child has ended and read through getStopTime, both under
     * this object's monitor; it stays 0 until then.
     */
    private long stopTime;

    public AppStarterProcessModel(
            Object notifyObject,
            InstalledApplication applicationEnum,
            ApplicationPropertiesFile appTuningFile,
            ProcessBuilder processBuilder,
            TeeOutputStream teedOut,
            ChildProcess childProcess) {
        this.notifyObject = notifyObject;
        this.applicationEnum = applicationEnum;
        this.appTuningFile = appTuningFile;
        this.processBuilder = processBuilder;
        this.teedOut= teedOut;
        this.childProcess = childProcess;
        this.exitWatcherThread = new Thread(new ExitWatcherRunnable());
        exitWatcherThread.setName("ExitWatcher-" + childProcess.getDescription());
        this.startTime = Time.milliTime();
        this.stopTime = 0;
    }

    // Accessors

    public synchronized long getStopTime() {
        return stopTime;
    }

    public ApplicationPropertiesFile getAppTuningFile() {
        return appTuningFile;
    }

    @Nullable
    public ProcessBuilder getBuilderWithReducedMaxHeap() {
        ProcessBuilder result = null;
        final String maxHeapPrefix = JavaTunerProcessModel.MAX_HEAP.getArgPrefix();
        final int maxArgumentIndex = findLastMatchingArgument(maxHeapPrefix);
        MemoryJVMArgument maxArgument = getMBArgument(maxArgumentIndex, maxHeapPrefix);
        if (maxArgument != null) {
            final String minHeapPrefix = JavaTunerProcessModel.MIN_HEAP.getArgPrefix();
            MemoryJVMArgument minArgument =
                    getMBArgument(findLastMatchingArgument(minHeapPrefix), minHeapPrefix);
            if (minArgument == null) {
                minArgument = new MemoryJVMArgument(minHeapPrefix, 20);
                minArgument.setValue(DEFAULT_MINIMUM_RETRY_MB);
            }

            final Integer maxValue = maxArgument.getValue();
            final Integer minValue = minArgument.getValue();
            assert maxValue != null;
            assert minValue != null;

            // With max 1024 and no minimum argument (256 assumed) the new max is 924; with max 300
            // and min 256 it is clamped to 256, and a later call then returns null because 256 is
            // not above 256.
            if (maxValue > minValue) {
                // Reduce by a set amount, but not less than the minimum setting
                maxArgument.setValue(Math.max(maxValue - HEAP_RETRY_REDUCTION_MB, minValue));
                logger.info("Application {} failed to launch due to its maximum heap size setting; retrying with reduced size of {}MB",
                        applicationEnum.getDescription(),
                        maxArgument.getValue());
                // The new value replaces the argument in place at the index where it was found, so
                // the command list of the held builder is changed, not a copy.
                processBuilder.command().set(maxArgumentIndex, maxArgument.getArgument());
                result = processBuilder;
            }
        }
        return result;
    }

    /**
     * Helper method for retrieving an MB-size value from the command line arguments
     *
     * @param argumentIndex 0-based index pointing to the argument of interest, or -1
     *                      if there is no such argument
     * @return a MemoryJVMArgument object for the given argument, or null
     */
    @Nullable
    private MemoryJVMArgument getMBArgument(int argumentIndex, String prefix) {
        MemoryJVMArgument result = null;
        // An index of -1 from findLastMatchingArgument means the argument is absent and yields
        // null; a parse failure is logged and also yields null, so callers treat both alike.
        if (argumentIndex >= 0) {
            final String arg = processBuilder.command().get(argumentIndex);
            result = new MemoryJVMArgument(prefix, 20);
            try {
                result.parse(arg);
            } catch (RXException e) {
                logger.error("Failed to parse the JVM argument: " + arg, e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Scans the command from the end, so it returns the index of the last argument starting with
     * prefix, or -1 if none does.
     */
    private int findLastMatchingArgument(String prefix) {
        int result = -1;
        ListIterator<String> listIterator = processBuilder.command().listIterator(processBuilder.command().size());
        while (listIterator.hasPrevious()) {
            final String arg = listIterator.previous();
            if (arg.startsWith(prefix)) {
                // After previous(), nextIndex() is the index of the element just returned.
                result = listIterator.nextIndex();
                break;
            }
        }
        return result;
    }

    public boolean isFailedForHeap() {
        // isAlive is tested first, so exitValue is only asked once the child has ended; the heap
        // message must also have been seen in the teed output.
        return !isAlive() && childProcess.exitValue() != 0 &&
                teedOut.isTriggered(NO_SPACE_MSG);
    }

    public boolean isAlive() {
        return childProcess.isAlive();
    }

    public void shutdown() {
        // Interrupts of either wait are ignored; joining the watcher lets stopTime be set before
        // the duration is logged.
        try {
            childProcess.shutdown();
        } catch (InterruptedException e) {
            // go on to wait for the watcher
        }
        try {
            exitWatcherThread.join();
        }
        catch (InterruptedException e) {
            // that's ok
        }
        logger.debug("Process {} duration was {}ms",
                childProcess.getDescription(),
                getStopTime() - startTime);
    }

    public void startWatcher() {
        exitWatcherThread.start();
    }

    private class ExitWatcherRunnable implements Runnable {
        @Override
        public void run() {
            // waitFor is repeated while the child is alive because an interrupt is swallowed
            // rather than ending the wait.
            do {
                try {
                    childProcess.waitFor();
                } catch (InterruptedException e) {
                    // keep waiting while the process is alive
                }
            } while (childProcess.isAlive());
            synchronized (AppStarterProcessModel.this) {
                stopTime = Time.milliTime();
            }
            synchronized (notifyObject) {
                notifyObject.notifyAll();
            }
        }
    }
}
