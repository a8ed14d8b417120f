/*
 * Keeps a running count of the background executor's task list by turning list change events into
 * counter deltas, and lets a thread block until that count reaches the idle size. The constructor
 * samples the list size and then registers the listener through WeakListListener. Each callback
 * updates the count under this object's monitor and notifies waiters. waitForIdle waits on that
 * same monitor, with a time limit.
 */
package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides a mechanism to wait for background tasks to finish.  Blocks until the number of
 * tasks in the background executor's task list drops to the idle size.
 */
public class BackgroundTaskListWatcher
{
	/**
	 * Starts at the sampled list size and is changed only inside adjustSize while holding this
	 * monitor.
	 */
	private int size;
	/**
	 * BaseApplicationModel's shutdown passes 1, leaving room for its own shutdown task in the
	 * list.
	 */
	private final int idleSize;

	private final TaskListListener taskListListener = new TaskListListener();

	public BackgroundTaskListWatcher(TaskExecutors executors, int idleSize)
	{
		executors.verifyForegroundThread();
		this.idleSize = idleSize;
		size = executors.getBackgroundExecutor().getTaskList().size();
		WeakListListener.add(executors.getBackgroundExecutor().getTaskList(), taskListListener);
	}

	public synchronized void waitForIdle(long duration, TimeUnit durationTimeUnit) throws TimeoutException
	{
		Condition condition = new Condition()
		{
			@Override
			public boolean isSatisfied()
			{
				return size <= idleSize;
			}
		};
		// Passing this object as the lock lets notifyAll in adjustSize wake the wait so the
		// condition is checked again.
		Time.awaitUninterruptibly(condition, duration, durationTimeUnit, this);
	}

	private synchronized void adjustSize(int change)
	{
		size += change;
		notifyAll();
	}

	private class TaskListListener implements ListListener<BackgroundTask>
	{
		@Override
		public void added(int index, BackgroundTask elementAdded)
		{
			adjustSize(1);
		}

		/**
		 * A one-for-one replace leaves the count unchanged.
		 */
		@Override
		public void replaced(int index, BackgroundTask elementAdded, BackgroundTask elementRemoved)
		{
		}

		@Override
		public void replaced(List<BackgroundTask> elementsAdded, List<BackgroundTask> elementsRemoved)
		{
			// Applies the net change, for example 3 added and 5 removed gives -2.
			adjustSize(elementsAdded.size() - elementsRemoved.size());
		}

		@Override
		public void moved(int oldIndex, int newIndex)
		{
		}

		@Override
		public void removed(int index, BackgroundTask elementRemoved)
		{
			adjustSize(-1);
		}
	}
}
