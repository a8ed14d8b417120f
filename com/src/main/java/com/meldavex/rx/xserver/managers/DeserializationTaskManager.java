package com.meldavex.rx.xserver.managers;

import com.meldavex.rx.xserver.dix.Window;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages dependencies created between SerializationRoot objects during deserialization
 *
 */
public class DeserializationTaskManager
    {
    /**
     * Default Constructor
     */
    private DeserializationTaskManager() {}

    /**
     * Stores Runnables along with their priorities
     */
    private static class PrioritizedRunnable
        {
        private final DeserializationPriority priority;
        private final Runnable runnable;

        private PrioritizedRunnable(DeserializationPriority priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
            }
        }

    /**
     * State is per thread. Tasks and windows registered on one thread are only run or cleared by
     * calls on that same thread. A LinkedList keeps removal during iteration cheap.
     */
    @NotNull
    private static final ThreadLocal<List<PrioritizedRunnable>> taskList = new ThreadLocal<List<PrioritizedRunnable>>()
        {
        @Override
        protected List<PrioritizedRunnable> initialValue()
            {
            return new LinkedList<PrioritizedRunnable>();
            }
        };
    @NotNull
    private static final ThreadLocal<Map<Integer, Window>> windowIDMap = new ThreadLocal<Map<Integer, Window>>()
        {
        @Override
        protected Map<Integer, Window> initialValue()
            {
            return new HashMap<Integer, Window>();
            }
        };

    /**
     * Adds a task to the current thread's task list
     * @param runnable task to add
     * @param deserializationPriority priority of runnable
     */
    public static void addTask(final Runnable runnable, DeserializationPriority deserializationPriority)
        {
        taskList.get().add(new PrioritizedRunnable(deserializationPriority, runnable));
        }

    /**
     * Runs all tasks currently on the deserialization task list in priority order, removing each as it runs
     */
    private static void runTasks()
        {
        final String threadName = Thread.currentThread().getName();
        // One pass per priority in enum declaration order, so every LOW_DEPENDENCY task runs
        // before any HIGH_DEPENDENCY task. Within a pass, tasks run in the order they were added.
        for (final DeserializationPriority deserializationPriority : DeserializationPriority.values())
            {
            final ListIterator<PrioritizedRunnable> iterator = taskList.get().listIterator();
            while (iterator.hasNext())
                {
                final PrioritizedRunnable prioritizedRunnable = iterator.next();
                if (prioritizedRunnable.priority == deserializationPriority)
                    {
                    // The task is removed before it runs, so a task that throws is not kept. The
                    // tasks not yet run stay in the list until clear().
                    iterator.remove();
                    prioritizedRunnable.runnable.run();
                    }
                }
            }

        // A task added with a null priority matches no pass and is reported here.
        if (taskList.get().size() != 0)
            {
            throw new RuntimeException("DeserializationTaskManager failed to run all tasks: thread=" + threadName + ", tasks=" + taskList.get().toString());
            }
        }

    public static void addWindow(Window window, Integer windowID)
        {
        // Registering a second window under the same ID replaces the first.
        windowIDMap.get().put(windowID, window);
        }


    /**
     * Links every registered window to its parent, children and siblings using the stored IDs
     */
    private static void fixUpWindowTree()
        {
        for (final Window window : windowIDMap.get().values())
            {
            final TransientWindowIDs windowTreeNodeIDs = window.getWindowTreeNodeIDs();
            // Every registered window must still hold its stored IDs. They are cleared below, so
            // each window is linked exactly once.
            assert windowTreeNodeIDs != null;
            window.setParent(getWindow(windowTreeNodeIDs.parent));
            window.setFirstChild(getWindow(windowTreeNodeIDs.firstChild));
            window.setLastChild(getWindow(windowTreeNodeIDs.lastChild));
            window.setPrevSib(getWindow(windowTreeNodeIDs.prevSib));
            window.setNextSib(getWindow(windowTreeNodeIDs.nextSib));
            window.clearWindowTreeNodeIDs();
            }
        }

    /**
     * Get a deserialized window by windowID
     * @param id id of window requested, 0 returns null
     * @return window based on id, or null if id is 0
     */
    @Nullable
    public static Window getWindow(final int id)
        {
        Window window = null;
        // ID 0 means no window. Any other ID must have been registered with addWindow on this
        // thread, or this throws.
        if (id != 0)
            {
            window = windowIDMap.get().get(id);
            if (window == null)
                {
                throw new IllegalStateException("Window not in map: " + Integer.toHexString(id));
                }
            }

        return window;
        }

    /**
     * Runs all tasks added to the manager, then clears all lists
     */
    public static void runDeSerializationTasks()
        {
        // The tree is linked first, so tasks can rely on parent, child and sibling links.
        fixUpWindowTree();
        runTasks();
        // Only reached when nothing above throws. After a failure, clear() must be called, or the
        // leftover tasks and windows carry into the next deserialization on this thread.
        clear();
        }

    /**
     * Clear all tasks and windows from the manager
     */
    public static void clear()
        {
        taskList.get().clear();
        windowIDMap.get().clear();
        }

    /**
     * Check if the manager is clear (task and window lists are both empty)
     * @return true if the manager is clear, false otherwise
     */
    public static boolean isClear()
        {
        final List<PrioritizedRunnable> tasks = taskList.get();
        final Map<Integer, Window> windowMap = windowIDMap.get();

        return tasks.isEmpty() && windowMap.isEmpty();
        }
    }
