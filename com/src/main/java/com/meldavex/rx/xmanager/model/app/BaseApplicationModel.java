package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.task.BackgroundTasksModel;

import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Basic application model logic which provides direct control over applications.
 */
public abstract class BaseApplicationModel extends AbstractBean implements IApplicationModelControl
{
	public enum State
	{
		INITIAL,
		STARTING_UP,
		RUNNING,
		SHUTTING_DOWN,
		SHUTDOWN
	}

	/**
	 * Copy-on-write lets voters be added while shutdown iterates over the list.
	 */
	private final List<ShutdownVoter> shutdownDelegates = new CopyOnWriteArrayList<ShutdownVoter>();

	protected static final Logger logger = LogManager.getLogger();

	@SkipPropertyCheck(checkField = true, checkGetter = false, checkSetter = false)
	public static final Property<BaseApplicationModel, State> STATE = Property.get(BaseApplicationModel.class, State.class, "state");

	@SkipPropertyCheck(checkField = true, checkGetter = false, checkSetter = false)
	public static final Property<BaseApplicationModel, String> STATUS = Property.get(BaseApplicationModel.class, String.class, "status");

	protected final TaskExecutors executors;

	public static final Property<BaseApplicationModel, BackgroundTasksModel> BACKGROUND_TASKS_MODEL = Property.get(BaseApplicationModel.class, BackgroundTasksModel.class, "backgroundTasksModel");
	protected final BackgroundTasksModel backgroundTasksModel;

	private State state = State.INITIAL;
	private String status = null;

	private StartTask startTask;
	private ShutdownTask shutdownTask;

	public BaseApplicationModel(TaskExecutors executors, boolean isAutoHideTasks, int autoHideDelay)
	{
		this.executors = executors;
		this.backgroundTasksModel = new BackgroundTasksModel(executors, isAutoHideTasks, autoHideDelay);
	}

	protected LibraryFipsMode isCryptoFipsNeeded()
	{
		return LibraryFipsMode.FIPS_Required;
	}

	/**
	 * Start the application.
	 *
	 * @return task that performs application startup
	 * @throws IllegalStateException if application is not in the correct start state
	 */
	public final BackgroundTask<Void> start()
	{
		// State checks and transitions happen only on the foreground thread; other callers
		// re-enter through invokeAndWait and get the same task back.
		if (executors.isForegroundThread())
		{
			// Only INITIAL may start, so a second start throws, even after shutdown.
			if (getState() != State.INITIAL)
			{
				throw new IllegalStateException("Application already started");
			}

			// STARTING_UP is set before the task is queued, so a repeated start on the foreground
			// thread throws instead of queuing a second task.
			setState(State.STARTING_UP);
			startTask = new StartTask(isCryptoFipsNeeded());
			executors.getBackgroundExecutor().execute(startTask);
			return startTask;
		}
		else
		{
			return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<BackgroundTask<Void>>()
			{
				@Override
				protected BackgroundTask<Void> call()
				{
					return start();
				}
			});
		}
	}

	private class StartTask extends BackgroundRunnable implements HiddenTask
	{
		private final LibraryFipsMode fips;

		private StartTask(LibraryFipsMode fips)
		{
			super(executors);
			this.fips = fips;
		}

		@Override
		protected void run() throws RXException
		{
			try
			{
				ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

				BaseApplicationModel.this.setStatus(resources.getString("LABEL_RunState_InitializingCryptoLibrary"));
				// TODO REVIEW: what is this value supposed to be?
				if (fips != LibraryFipsMode.No_Security_Init)
				{
					RXSecurity.init(fips);
				}

				startImpl();

				BaseApplicationModel.this.setStatus(resources.getString("LABEL_RunState_StartingXManager"));
				BaseApplicationModel.this.setState(State.RUNNING);
			}
			catch (RXException e)
			{
				// A failed start runs shutdownImpl directly on this thread and leaves the state at
				// SHUTTING_DOWN. Any other Throwable is rethrown wrapped in an RXException.
				BaseApplicationModel.this.setState(State.SHUTTING_DOWN);
				shutdownImpl();
				throw e;
			}
			catch (Throwable e)
			{
				BaseApplicationModel.this.setState(State.SHUTTING_DOWN);
				shutdownImpl();
				throw new RXException(new RXInternalError(), e);
			}
		}
	}

	protected void startImpl() throws RXException
	{
		executors.verifyBackgroundThread();
	}

	public final void addShutdownInitiationListener(ShutdownVoter listener)
	{
		shutdownDelegates.add(listener);
	}

	/**
	 * Shutdown the application.
	 * If the application is running and one or more attached will-shutdown listeners returns false, null will be
	 * returned by the method.
	 *
	 * @param prompter called to prompt to allow the user to cancel a shutdown
	 * @return task which will shutdown the application or null if shutdown is cancelled
	 */
	@Override
	public final BackgroundTask<Void> shutdown(final UserPrompter prompter)
	{
		if (executors.isForegroundThread())
		{
			// If already shutting down, just return the shutdown task
			if (shutdownTask != null)
			{
				return shutdownTask;
			}

			// TODO: should we only do this when the application is running or should we always do this?
			if (getState() == State.RUNNING)
			{
				// Ask the listeners if shutdown may proceed
				for (ShutdownVoter sv : shutdownDelegates)
				{
					if (!sv.shouldShutdown(prompter))
					{
						return null;
					}
				}
			}

			// The watcher is created on the foreground thread before the task is queued. Idle size
			// 1 leaves room for the shutdown task itself, which the timeout report below also
			// skips.
			BackgroundTaskListWatcher backgroundTaskListWatcher = new BackgroundTaskListWatcher(executors, 1);

			shutdownTask = new ShutdownTask(backgroundTaskListWatcher);
			executors.getBackgroundExecutor().execute(shutdownTask);
			return shutdownTask;
		}
		else
		{
			return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<BackgroundTask<Void>>()
			{
				@Override
				protected BackgroundTask<Void> call()
				{
					return shutdown(prompter);
				}
			});
		}
	}

	private class ShutdownTask extends BackgroundRunnable implements HiddenTask
	{
		private final BackgroundTaskListWatcher backgroundTaskListWatcher;

		private ShutdownTask(BackgroundTaskListWatcher backgroundTaskListWatcher)
		{
			super(executors);
			this.backgroundTaskListWatcher = backgroundTaskListWatcher;
		}

		@Override
		protected void run()
		{
			logger.trace("BaseApplicationModel.ShutdownTask.run(): running");

			// SHUTTING_DOWN is published on the foreground thread before shutdownImpl starts, so
			// listeners see it before any domains close.
			executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable()
			{
				@Override
				protected void run()
				{
					BaseApplicationModel.this.setState(State.SHUTTING_DOWN);
				}
			});

			// Let subclass do initial shutdown (close domains, etc)
			try
			{
				// A failing shutdownImpl is logged and shutdown still goes on.
				BaseApplicationModel.this.shutdownImpl();
			}
			catch (Throwable e)
			{
				logger.error("Caught exception during shutdown", e);
			}

			// Wait for running tasks to terminate (typically canceled by subclass)
			logger.debug("Waiting for all running tasks to terminate");
			try
			{
				// Waits at most 15 seconds. After a timeout the remaining tasks are only logged,
				// not cancelled.
				backgroundTaskListWatcher.waitForIdle(15, TimeUnit.SECONDS);
				logger.info("All running tasks have terminated");
			}
			catch (TimeoutException e)
			{
				logger.warn("Interrupted waiting for all running tasks to terminate");
				executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable()
				{
					@Override
					protected void run()
					{
						final ObservableList<BackgroundTask> taskList = getBackgroundTasksModel().getTaskList();
						for (BackgroundTask task : taskList)
						{
							if (task != ShutdownTask.this)
							{
								logger.warn("Task still running: " + task.getName() + " (" + task + ")");
							}
						}
					}
				});
			}

			// SHUTDOWN is reached whether or not all tasks finished.
			BaseApplicationModel.this.setState(State.SHUTDOWN);
			logger.trace("BaseApplicationModel.ShutdownTask.run(): done");
		}
	}

	/**
	 * Shutdown implementation which will be called on a background thread immediately after {@link #shutdown} is called and prior to
	 * any cancellation of running background tasks.  The model can be shutdown synchronously and any asynchronous shutdown operation
	 * should be initiated (and not awaited).
	 *
	 * Any exception thrown from this method will be logged during shutdown.
	 */
	protected void shutdownImpl()
	{
		executors.verifyBackgroundThread();
	}

	public final State getState()
	{
		executors.verifyForegroundThread();
		return state;
	}

	public final void setState(final State state)
	{
		if (executors.isForegroundThread())
		{
			// Setting the same state fires no event.
			if (this.state != state)
			{
				final State temp = this.state;
				this.state = state;
				firePropertyChange(STATE, temp, this.state);
			}
		}
		else
		{
			// invokeAndWait blocks the background caller until the state is applied. setStatus
			// uses invokeLater and does not block.
			executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable()
			{
				@Override
				protected void run()
				{
					setState(state);
				}
			});
		}
	}

	public final String getStatus()
	{
		executors.verifyForegroundThread();
		return status;
	}

	public final void setStatus(final String status)
	{
		if (executors.isForegroundThread())
		{
			if (!equals(this.status, status))
			{
				final String temp = this.status;
				this.status = status;
				firePropertyChange(STATUS, temp, this.status);
			}
		}
		else
		{
			executors.getForegroundExecutor().invokeLater(new ForegroundRunnable()
			{
				@Override
				protected void run() throws RXException
				{
					setStatus(status);
				}
			});
		}
	}

	public final TaskExecutors getExecutors()
	{
		return executors;
	}

	public final BackgroundTasksModel getBackgroundTasksModel()
	{
		return backgroundTasksModel;
	}
}
