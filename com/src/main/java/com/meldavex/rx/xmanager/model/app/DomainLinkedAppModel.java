/*
 * Adds a directory domain connection lifecycle to the application model. connectToDomain and
 * disconnectFromDomain run on the foreground thread: each checks the connection state, moves it to
 * CONNECTING or DISCONNECTING, and gets a task from the subclass's abstract factory method. Each
 * then attaches a listener that sets the domain model and the final state once the task is done.
 * setDomainModel moves a state listener from the old domain model to the new one, so a
 * CONNECTION_LOST report from the domain marks the connection lost and starts a disconnect. The
 * constructor keeps the task auto-hide settings in step with the preferences and registers a
 * shutdown voter that consults the domain model.
 */
package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.DomainModelFactory;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * Model for application which interacts with the directory domain.
 *
 * @param <DomainModelType> type of the primary domain model
 */
public abstract class DomainLinkedAppModel<DomainModelType extends PrimaryDomainModel> extends BaseApplicationModel
{
	/**
	 * Transitions driven here are DISCONNECTED to CONNECTING to CONNECTED (or back to DISCONNECTED
	 * on failure), and CONNECTED or CONNECTION_LOST to DISCONNECTING to DISCONNECTED.
	 */
	public enum ConnectionState
	{
		CONNECTING,
		CONNECTED,
		CONNECTION_LOST,
		DISCONNECTING,
		DISCONNECTED
	}

	private final ApplicationType applicationType;

	@SkipPropertyCheck(checkField = true, checkGetter = false, checkSetter = true)
	public static final Property<DomainLinkedAppModel, BasicPreferences> PREFERENCES = Property.get(DomainLinkedAppModel.class, BasicPreferences.class, "preferences");
	private final BasicPreferences preferences;

	@SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
	public static final Property<DomainLinkedAppModel, ConnectionState> CONNECTION_STATE = Property.get(DomainLinkedAppModel.class, ConnectionState.class, "connectionState");
	/**
	 * Starts as DISCONNECTED, the only state connectToDomain accepts.
	 */
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;

	/**
	 * Has no backing field: the value is derived from connectionState by isConnectedToDomain, and
	 * its events are fired from setConnectionState.
	 */
	@SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
	public static final Property<DomainLinkedAppModel, Boolean> CONNECTED_TO_DOMAIN = Property.get(DomainLinkedAppModel.class, Boolean.class, "connectedToDomain");

	@SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
	public static final Property<DomainLinkedAppModel, PrimaryDomainModel> DOMAIN_MODEL = Property.get(DomainLinkedAppModel.class, PrimaryDomainModel.class, "domainModel");
	/**
	 * Null until a connect task finishes successfully, and set back to null after a disconnect
	 * task is done.
	 */
	private DomainModelType domainModel;

	/**
	 * A single instance is kept so that setDomainModel removes exactly the listener object it
	 * added.
	 */
	private final DomainConnectionStateListener domainConnectionStateListener = new DomainConnectionStateListener();

	public DomainLinkedAppModel(ApplicationType applicationType, TaskExecutors executors, final BasicPreferences preferences)
	{
		// The base class takes the initial auto-hide values here, and the two listeners below
		// forward later preference changes to the tasks model.
		super(executors, preferences.isAutoHideTasks(), preferences.getAutoHideDelay());
		this.applicationType = applicationType;
		this.preferences = preferences;

		preferences.addPropertyChangeListener(BasicPreferences.AUTO_HIDE_DELAY.getName(), new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				backgroundTasksModel.setSuccessfulRemovalDelay((Integer)evt.getNewValue());
			}
		});
		preferences.addPropertyChangeListener(BasicPreferences.AUTO_HIDE_TASKS.getName(), new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				backgroundTasksModel.setAutoRemoveCompletedTasks((Boolean)evt.getNewValue());
			}
		});

		// Listen for shutdown to see if we should prompt to disconnect
		addShutdownInitiationListener(new ShutdownVoter()
		{
			@Override
			public boolean shouldShutdown(UserPrompter prompter)
			{
				// Returning false makes shutdown return null and cancel. Voters are consulted only
				// while the state is RUNNING.
				return promptForShutdown(prompter);
			}
		});
	}

	protected boolean promptForShutdown(UserPrompter prompter)
	{
		executors.verifyForegroundThread();
		DomainModel model = getDomainModel();
		// Without a domain model there is nothing to disconnect, so shutdown may proceed;
		// otherwise the domain model decides.
		return model == null || model.promptForDisconnect(prompter);
	}

	public final ConnectionState getConnectionState()
	{
		return connectionState;
	}

	public final void setConnectionState(ConnectionState connectionState)
	{
		if (this.connectionState != connectionState)
		{
			ConnectionState temp = this.connectionState;
			this.connectionState = connectionState;
			// The derived CONNECTED_TO_DOMAIN event fires only when entering or leaving CONNECTED.
			// For example, CONNECTING to DISCONNECTED fires only CONNECTION_STATE, while CONNECTED
			// to CONNECTION_LOST fires both.
			firePropertyChange(CONNECTION_STATE, temp, this.connectionState);

			// TODO: this is sloppy
			if (temp == ConnectionState.CONNECTED)
			{
				firePropertyChange(CONNECTED_TO_DOMAIN, true, false);
			}
			else if (this.connectionState == ConnectionState.CONNECTED)
			{
				firePropertyChange(CONNECTED_TO_DOMAIN, false, true);
			}
		}
	}

	public BasicPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * @return true if connected, false otherwise (Note: this doesn't mean OK, but means that the connect succeeded)
	 */
	public final boolean isConnectedToDomain()
	{
		// CONNECTION_LOST and DISCONNECTING both count as not connected.
		return connectionState == ConnectionState.CONNECTED;
	}

	/**
	 * Connect to the directory domain.
	 *
	 * @param prompter passed to the connect implementation, may be null
	 *
	 * @return the running task
	 * @throws IllegalStateException if not disconnected or the application is not starting up or running
	 */
	public final BackgroundTask<DomainModelType> connectToDomain(@org.jetbrains.annotations.Nullable final UserPrompter prompter)
	{
		executors.verifyForegroundThread();

		if (getConnectionState() != ConnectionState.DISCONNECTED)
		{
			throw new IllegalStateException("Not disconnected");
		}

		// STARTING_UP is accepted as well as RUNNING, so a connect can begin before the start task
		// sets RUNNING.
		if (getState() != State.STARTING_UP && getState() != State.RUNNING)
		{
			throw new IllegalStateException("Not running");
		}

		// Setting CONNECTING before the task is created makes any repeat call throw "Not
		// disconnected" until the task finishes.
		setConnectionState(ConnectionState.CONNECTING);

		final BackgroundTask<DomainModelType> worker = connectToDomainImpl(prompter);
		// The listener runs on every task state change but acts only once the task reports a done
		// state.
		worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				TaskState workerState = worker.getState();
				if (workerState.isDone())
				{
					try
					{
						// If getResult throws RXException, the catch resets the state to
						// DISCONNECTED and leaves the domain model unset.
						setDomainModel(worker.getResult());

						setConnectionState(ConnectionState.CONNECTED);
					}
					catch (RXException ignore)
					{
						setConnectionState(ConnectionState.DISCONNECTED);
					}
				}
			}
		});
		return worker;
	}

	/**
	 * Creates the task which connects to the domain.
	 *
	 * @return task which will connect to the domain
	 */
	protected abstract BackgroundTask<DomainModelType> connectToDomainImpl(@org.jetbrains.annotations.Nullable final UserPrompter prompter);

	protected abstract DomainModelFactory<DomainModelType> getDomainModelFactory();

	/**
	 * Disconnect from the directory domain.
	 *
	 * @return the task running the disconnect
	 * @throws IllegalStateException if not connected and the connection was not lost
	 */
	public BackgroundTask<Void> disconnectFromDomain()
	{
		executors.verifyForegroundThread();

		final ConnectionState connState = getConnectionState();
		// CONNECTION_LOST is accepted so that the lost-connection listener below can call this
		// method.
		if (connState != ConnectionState.CONNECTED && connState != ConnectionState.CONNECTION_LOST)
		{
			throw new IllegalStateException("Not connected");
		}

		DomainModelType domainModel = getDomainModel();
		// The trash is cleared on the foreground thread before the disconnect task is created.
		if (getPreferences().isAutoEmptyTrash() && domainModel != null)
		{
			logger.debug("Emptying trash during logoff");
			domainModel.getTrashcanModel().getTrashList().clear();
		}

		setConnectionState(ConnectionState.DISCONNECTING);

		final BackgroundTask<Void> worker = disconnectFromDomainImpl();
		worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				TaskState workerState = worker.getState();
				if (workerState.isDone())
				{
					// A failed disconnect is only logged. The state still returns to DISCONNECTED,
					// so a later connectToDomain is not blocked.
					if (workerState != TaskState.SUCCEEDED)
					{
						logger.warn("DomainLinkedAppModel.disconnectFromDomain() failed: " + worker.getStatus());
					}
					setConnectionState(ConnectionState.DISCONNECTED);
					// Clearing the model also detaches the connection state listener from the old
					// domain model.
					setDomainModel(null);
				}
			}
		});
		return worker;
	}

	/**
	 * Creates the task which disconnects from the domain.
	 *
	 * @return task which will disconnect from the domain
	 */
	protected abstract BackgroundTask<Void> disconnectFromDomainImpl();

	public final ApplicationType getApplicationType()
	{
		return applicationType;
	}

	@org.jetbrains.annotations.Nullable
	public final DomainModelType getDomainModel()
	{
		return domainModel;
	}

	@NotNull
	public DomainModelType getRunningDomainModel()
	{
		DomainModelType result = getDomainModel();
		// The assert runs only when assertions are enabled; otherwise the result is returned
		// unchecked.
		assert result != null;
		return result;
	}

	public final void setDomainModel(@org.jetbrains.annotations.Nullable DomainModelType domainModel)
	{
		// Uses an identity comparison: setting the same instance again does nothing and fires no
		// event.
		if (this.domainModel != domainModel)
		{
			final DomainModel oldDomainModel = this.domainModel;
			if (oldDomainModel != null)
			{
				// Detaching first means state events from the replaced model no longer reach this
				// application.
				oldDomainModel.removePropertyChangeListener(DomainModel.STATE.getName(), domainConnectionStateListener);
			}
			this.domainModel = domainModel;

			if (domainModel != null)
			{
				domainModel.addPropertyChangeListener(DomainModel.STATE.getName(), domainConnectionStateListener);
			}

			firePropertyChange(DOMAIN_MODEL, oldDomainModel, domainModel);
		}
	}

	/**
	 * Watches the domain model state and disconnects from the domain when the connection is lost.
	 */
	private class DomainConnectionStateListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Only the CONNECTION_LOST value reacts, compared by identity; every other domain
			// state change is ignored.
			if (evt.getNewValue() == DomainModel.State.CONNECTION_LOST)
			{
				setConnectionState(ConnectionState.CONNECTION_LOST);
				// CONNECTION_LOST is set first because disconnectFromDomain accepts only CONNECTED
				// or CONNECTION_LOST before moving to DISCONNECTING.
				disconnectFromDomain();
			}
		}
	}
}
