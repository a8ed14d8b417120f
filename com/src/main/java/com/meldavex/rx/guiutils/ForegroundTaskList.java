package com.meldavex.rx.guiutils;

import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

/**
 * Allows a sequence of tasks to be queued up for sequential execution.  A ForegroundTaskList maintains a runList of
 * {@link Runnable}s and {@link BackgroundTask}-{@link Callable}s that are executed and waited on sequentially.  Once
 * all elements of the runList have finished executing, or one of them has failed, the failure or success will be
 * indicated back on the ForegroundTaskList so they may be handled as desired by calling code.
 * <p>
 * The purpose of this class is to give calling code an easy way to execute a series of tasks, some of which may run in
 * the background, and know when they have completed either successfully or with failure.
 * <p>
 * To use it, construct a new instance on a {@link ForegroundExecutor}, add the tasks with the <code>add</code>
 * methods, call {@link #execute()} and then {@link #awaitCompletion(long, TimeUnit)} to wait for the result.
 */
public class ForegroundTaskList
{
	/**
	 * The encapsulation of all the runnables on the list.
	 */
	@Nullable
	private LinkedRunnable runList;

	/**
	 * A value holder used in waiting for completion
	 */
	private ValueHolder<Boolean> hasCompleted;

	/**
	 * Whether or not this task list has already executed.
	 */
	private boolean hasExecuted;

	/**
	 * The foreground executor on which this list should execute.
	 */
	private final ForegroundExecutor executor;

	/**
	 * The exception to throw from {@link #awaitCompletion(long, TimeUnit)}, if there is one.
	 */
	private volatile RXException exception;

	/**
	 * Creates a new ForegroundTaskList instance on the given executor.
	 */
	public ForegroundTaskList(ForegroundExecutor executor)
	{
		// awaitCompletion waits for this holder to change from false to true.
		hasCompleted = ValueHolder.create(false);
		this.executor = executor;
		runList = null;
		hasExecuted = false;
	}

	/**
	 * Adds the given runnable to the runList of foreground tasks to be executed. This should be used when no actual
	 * background work is needed for this task.
	 * @param r The task to be executed on the foreground.
	 */
	public synchronized void add(Runnable r)
	{
		// Adding after execute throws IllegalStateException, so the chain cannot change while it
		// runs.
		checkState();

		if (runList == null)
		{
			runList = new BasicLinkedRunnable(r);
		}
		else
		{
			// The list is walked to its tail on every add, so tasks run in the order they were
			// added.
			LinkedRunnable last = runList;
			while (last.next != null)
				last = last.next;
			last.next = new BasicLinkedRunnable(r);
		}
	}

	/**
	 * Adds the given callable to the runList of background tasks to be executed. The Callable should do the following:
	 * <ol>
	 * <li>perform any work that it needs to do on the foreground thread;</li>
	 * <li>create and start any background BackgroundTasks that it will need to execute; and</li>
	 * <li>return the background task it started, or null if no background is needed.</li>
	 * </ol>
	 * @param r The task to be executed on the foreground.
	 */
	public synchronized void add(Callable<? extends BackgroundTask> r)
	{
		checkState();
		if (runList == null)
		{
			runList = new DelayedLinkedRunnable(r);
		}
		else
		{
			LinkedRunnable last = runList;
			while (last.next != null)
				last = last.next;
			last.next = new DelayedLinkedRunnable(r);
		}
	}

	/**
	 * Executes this task list on the foreground thread.  Note that this method returns after queuing the first task;
	 * use {@link #awaitCompletion(long, TimeUnit)} to wait for the task list to complete.
	 */
	public synchronized void execute()
	{
		checkState();
		// The flag is set before anything is queued, so a second execute or a late add fails.
		hasExecuted = true;

		if (runList != null)
		{
			// Only the head is queued here. Each link queues the next one when it finishes, so
			// tasks never overlap.
			executor.invokeLater(runList);
		}
		else
		{
			// An empty list still completes through the executor, so awaitCompletion returns
			// normally with no exception.
			executor.invokeLater(new InfallibleForegroundRunnable()
			{
				protected void run()
				{
					setCompleted();
				}
			});
		}
	}

	/**
	 * Waits for the task list to complete, either with success or failure with an exception.
	 * <p>
	 * <em>This method should never be called from the foreground thread on which the list is executing</em>.
	 * @param timeout The maximum time to wait
	 * @param timeoutUnit The unit of the timeout
	 * @throws InterruptedException If the waiting thread was interrupted
	 * @throws TimeoutException If the wait timeout expires
	 * @throws RXException If an exception was triggered during task execution.  The actual exception is the cause of
	 * the thrown one.
	 */
	public void awaitCompletion(
		long timeout,
		TimeUnit timeoutUnit)
	throws InterruptedException, TimeoutException, RXException
	{
		// The stored exception is rethrown wrapped, with the original as the cause and the same
		// error.
		executor.waitFor(hasCompleted, timeout, timeoutUnit);
		if (exception != null)
			throw new RXException(exception.getError(), exception);
	}

	/**
	 * Checks that the list has not already been executed and throws an exception if it has.
	 */
	private void checkState()
	{
		if (hasExecuted)
			throw new IllegalStateException("ForegroundTaskList has already executed");
	}

	/**
	 * Sets this instance as having completed executing successfully without any error.
	 */
	private synchronized void setCompleted()
	{
		setCompleted(null);
	}

	/**
	 * Sets this instance as having been completed with the given exception.
	 */
	private synchronized void setCompleted(@Nullable RXException e)
	{
		// Only the first completion counts. Once a failure is recorded, a later success or failure
		// cannot replace it.
		if (!hasCompleted.getValue())
		{
			if (e != null)
				exception = e;
			hasCompleted.setValue(true);
		}
	}

	/**
	 * Internal runnable list for chaining the runnables of this task.  Each instance may optionally link to another
	 * instance which will be executed when this <code>run</code> has executed.
	 */
	private abstract class LinkedRunnable extends InfallibleForegroundRunnable
	{
		/**
		 * The next LinkedRunnable, or null if this is the end of the list.
		 */
		protected LinkedRunnable next;

		/**
		 * Executes the next LinkedRunnable, or sets the parent instance as completed
		 */
		protected void queueNext()
		{
			// The next link goes back through the executor rather than being run inline, so each
			// task gets its own foreground dispatch.
			if (next != null)
			{
				executor.invokeLater(next);
			}
			else
			{
				setCompleted();
			}
		}
	}

	/**
	 * An implementation of the {@link LinkedRunnable} class that simply executes the <code>run</code> method of the
	 * <code>Runnable</code> passed to this class's constructor.
	 */
	private class BasicLinkedRunnable extends LinkedRunnable
	{
		/**
		 * The runnable to execute
		 */
		private final Runnable me;

		/**
		 * Creates a new BasicLinkedRunnable
		 */
		BasicLinkedRunnable(Runnable me)
		{
			this.me = me;
			next = null;
		}

		/**
		 * {@inheritDoc}
		 */
		public void run()
		{
			try
			{
				me.run();
				// queueNext is inside the try, so a failure while queuing also ends the list with
				// an error.
				queueNext();
			}
			catch (Throwable e)
			{
				// Any Throwable becomes an RXException carrying RXInternalError. The remaining
				// links are never queued.
				setCompleted(new RXException(new RXInternalError(), e));
			}
		}
	}

	/**
	 * An implementation of the {@link LinkedRunnable} class that is used to queue up background tasks. This class goes
	 * to the trouble of creating a PropertyChangeListener to listen for task completion before queuing up the next
	 * instance in the task chain.
	 */
	private class DelayedLinkedRunnable extends LinkedRunnable
	{
		/**
		 * The callable to execute
		 */
		private final Callable<? extends BackgroundTask> me;

		/**
		 * Creates a new DelayedLinkedRunnable
		 */
		DelayedLinkedRunnable(Callable<? extends BackgroundTask> me)
		{
			this.me = me;
			next = null;
		}

		/**
		 * {@inheritDoc}
		 */
		public void run()
		{
			try
			{
				// The callable runs on the foreground thread. Any task it returns is expected to
				// be already started.
				BackgroundTask w = me.call();

				if (w != null)
				{
					// The chain pauses here. The next link is queued only from the listener once
					// the task reaches a final state.
					w.addPropertyChangeListener(
						BackgroundTask.STATE.getName(),
						new WorkerCompletionListener(w));
				}
				else
				{
					// A null task means there is no background work, so the chain moves on at
					// once.
					queueNext();
				}
			}
			catch (RXException e)
			{
				// RXExceptions are kept as they are; any other Throwable is wrapped below.
				setCompleted(e);
			}
			catch (Throwable e)
			{
				setCompleted(new RXException(new RXInternalError(), e));
			}
		}

		/**
		 * Defines a property change listener which is fired when the given background worker moves to the success or
		 * failed states.
		 */
		private class WorkerCompletionListener implements PropertyChangeListener
		{
			/**
			 * The worker that executed in the background for this LinkedRunnable
			 */
			private final BackgroundTask worker;

			/**
			 * Creates a new WorkerCompletionListener for the given BackgroundTask.
			 */
			WorkerCompletionListener(BackgroundTask w)
			{
				worker = w;
			}

			/**
			 * {@inheritDoc}
			 */
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Other state changes are ignored; only SUCCEEDED and FAILED advance or end the
				// list.
				if (worker.getState() == TaskState.SUCCEEDED)
				{
					queueNext();
				}
				else if (worker.getState() == TaskState.FAILED)
				{
					try
					{
						// getResult on a failed task is expected to throw its RXException. If it
						// returns instead, the list completes with no exception.
						worker.getResult();
						setCompleted(null);
					}
					catch (RXException e)
					{
						setCompleted(e);
					}
				}
			}
		}
	}
}
