/*
 * Checks which thread the caller is running on, and dumps thread state for diagnostics. The AWT
 * check always throws on failure. The GLX and XServer checks use assert, so they only fail when
 * assertions are enabled, and they compare a name prefix of the current thread. The dump methods
 * read the JVM's ThreadMXBean and write plain text to a caller-supplied PrintStream, using
 * appendStackTrace to format each frame.
 */
package com.meldavex.rx.util;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import javax.swing.SwingUtilities;

/**
 * This class provides methods to check and verify the threads used by the application, such as the AWT event dispatch
 * thread, the GLX client thread, the Session thread, and the XServer thread.
 */
public class ThreadUtil {
    public static final String XSERVER_THREAD_NAME = "XServer";
    public static final String SESSION_THREAD_NAME = "Session";
    public static final String GLX_THREAD_NAME = "GLX client";

    /**
     * Unlike the other verify methods, this check runs regardless of assertion settings and throws
     * IllegalStateException naming the current thread.
     */
    public static void verifyAWT() {
        if (!isEDT()) {
            reportThreadError("AWT event dispatch");
        }
    }

    public static boolean isEDT() {
        return SwingUtilities.isEventDispatchThread();
    }

    public static void verifyGLX() {
        assert(isNamedThread(GLX_THREAD_NAME));
    }

    public static boolean isGLX() {
        return isNamedThread(GLX_THREAD_NAME);
    }

    public static void verifyXServer() {
        // A thread whose name starts with Session also passes this check, even though isXServer
        // would return false for it.
        assert(isNamedThread(XSERVER_THREAD_NAME) || isNamedThread(SESSION_THREAD_NAME));
    }

    public static boolean isXServer() {
        return isNamedThread(XSERVER_THREAD_NAME);
    }

    /**
     * Matches by prefix, so a thread named "XServer-2" counts as the XServer thread.
     */
    private static boolean isNamedThread(String name) {
        return Thread.currentThread().getName().startsWith(name);
    }

    private static void reportThreadError(String name) {
        throw new IllegalStateException("Calling thread is not named '" + name + "' : " + Thread.currentThread().getName());
    }

    public static void appendStackTrace(StringBuilder stringBuilder, StackTraceElement[] stackTrace) {
        for (StackTraceElement stackTraceElement : stackTrace) {
            // Each frame goes on its own line with a tab and "at", the same layout as a printed
            // exception stack trace; an empty array appends nothing.
            stringBuilder.append(Platform.LINE_SEPARATOR).append("\tat ").append(stackTraceElement);
        }
    }

    public static void printAllThreads(PrintStream out) {
        ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
        // Passing false twice skips locked monitor and synchronizer details, so only names and
        // stack frames are available below.
        ThreadInfo[] allThreads = threadMxBean.dumpAllThreads(false, false);

        out.println("---------------------------");
        out.println("       Stack Traces:");
        out.print("---------------------------");

        for (ThreadInfo threadInfo : allThreads) {
            out.println();
            final StringBuilder trace = new StringBuilder("Stack trace for thread ").append(
                    threadInfo.getThreadName());

            appendStackTrace(trace, threadInfo.getStackTrace());

            out.println(trace);
        }

        out.println();
    }

    public static void printDeadLockedThreads(PrintStream out) {
        ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();

        try {
            // Returns null rather than an empty array when no thread is deadlocked, and in that
            // case nothing is printed.
            long[] ids = threadMxBean.findDeadlockedThreads();

            if (ids != null) {
                out.println("---------------------------");
                out.println(" Found Deadlocked Threads:");
                out.print("---------------------------");

                for (long id : ids) {
                    out.println();

                    ThreadInfo locked = threadMxBean.getThreadInfo(id);

                    out.println("Thread " + locked.getThreadName() + " is waiting on lock " + locked.getLockName());
                    out.println("The lock is owned by thread " + locked.getLockOwnerName());
                }

                out.println("");
            }
        } catch (SecurityException e) {
            out.println("attempted to find deadlocked threads, but need " +
                        "ManagementPermission(\"monitor\") in order to ");
        } catch (UnsupportedOperationException e) {
            out.println("sorry, the jvm doesn't support monitoring of ownable " +
                        "synchronizer usage, cannot search for deadlocked threads");
        }
    }

    private ThreadUtil() {
    }
}
