/*
 * Orders HandleKeyRunnable tasks by the priority held in each key's attached ChannelHandlers,
 * higher numbers first. The class is used through the single shared instance.
 */
package com.meldavex.rx.nio.executor;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class HandleKeyRunnablePriorityComparator implements Comparator<HandleKeyRunnable>, Serializable {
    @NotNull
    public static final HandleKeyRunnablePriorityComparator instance = new HandleKeyRunnablePriorityComparator();

    /**
     * The sign is reversed from natural order. For example, pri1 = 5 and pri2 = 2 gives -1, so
     * priority 5 sorts ahead.
     */
    public static int comparePriorities(int pri1, int pri2) {
        final int result;
        if (pri1 == pri2) {
            result = 0;
        } else if (pri1 < pri2) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    private HandleKeyRunnablePriorityComparator() {
    }

    public int compare(HandleKeyRunnable o1, HandleKeyRunnable o2) {
        // Each attachment must be a ChannelHandlers or the cast throws ClassCastException. The
        // priority is read fresh on every comparison.
        int pri1 = ((ChannelHandlers)o1.getKey().attachment()).getPriority();
        int pri2 = ((ChannelHandlers)o2.getKey().attachment()).getPriority();

        return comparePriorities(pri1, pri2);
    }


}
