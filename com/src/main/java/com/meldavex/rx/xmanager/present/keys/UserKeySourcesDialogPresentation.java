package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Compositor;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;
import com.meldavex.rx.xmanager.model.keys.UserKeySources;
import com.meldavex.rx.xmanager.model.keys.UserKeySourcesAdapter;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A presentation for managing user key sources.
 */
public class UserKeySourcesDialogPresentation extends AbstractDialogPresentation {
	/**
	 * Dialog state derived by CurrentState from the load and save tasks.
	 */
	public enum State {
		LOADING, LOADED, SAVING, ERROR
	}

	/**
	 * Holds the running load task. It is null until the load starts and again once it is done.
	 */
	private final MutableBean<LoadUserKeySourcesWorker> loadTask = MutableBeanHolder.create(LoadUserKeySourcesWorker.class);
	/**
	 * Set when loading ends: to the loaded file, or to an empty file after a failure. CloseCommand
	 * compares the edits against it, and while it is set LoadCommand stays disabled.
	 */
	private final MutableValue<UserKeySourcesFile> userKeySourcesFile = ValueHolder.create(UserKeySourcesFile.class);

	private final MutableBean<UserKeySources> userKeySources = MutableBeanHolder.create(UserKeySources.class);
	private final UserKeySourcesPresentation userKeySourcesPresentation;

	private final Command<BackgroundTask<Void>> closeCommand;

	private final Value<State> state;

	private final TextLabel loadProgressLabel;

	private final LoadCommand loadCommand;

	private final MutableBean<SaveUserKeySourcesWorker> saveTask = MutableBeanHolder.create(SaveUserKeySourcesWorker.class);
	private final TextLabel saveProgressLabel;

	/**
	 * Creates a user key sources dialog presentation.
	 *
	 * @param executors The executors for executing asynchronous tasks.
	 * @param userKeysModel A bean holding the user key model for RXA user key
	 * sources.
	 * @param preferences A bean that provides access to a user's preferences.
	 * @param enabled A condition that determines whether operations are enabled.
	 * @param closeCommand The command to execute after this dialog has been closed.
	 */
	public UserKeySourcesDialogPresentation(TaskExecutors executors, Bean<UserKeysModel> userKeysModel,
											Bean<UserKeyPreferences> preferences, Value<Boolean> enabled, Command<Void> closeCommand) {
		super(new UserPromptManagerImpl(executors));

		// Create the load progress label
		Value<RXMsg> loadStatus = loadTask.getProperty(BackgroundTask.STATUS);
		this.loadProgressLabel = TextLabel.create(RXMsgString.create(loadStatus));

		// Create the save progress label
		Value<RXMsg> saveStatus = saveTask.getProperty(BackgroundTask.STATUS);
		this.saveProgressLabel = TextLabel.create(RXMsgString.create(saveStatus));

		// Create the child presentation
		this.userKeySourcesPresentation = new UserKeySourcesPresentation(executors, getUserPromptManager(),
				userKeySources, userKeysModel, preferences, Expression.and(enabled, Expression.isNull(saveTask)));

		// Create the current state
		this.state = CurrentState.create(loadTask.getProperty(BackgroundTask.STATE), saveTask.getProperty(BackgroundTask.STATE));

		// Create the load command
		this.loadCommand = new LoadCommand(executors, loadTask, userKeySourcesFile, userKeySources);

		// Create the close command
		this.closeCommand = new CloseCommand(executors, userKeySourcesFile, userKeySources, saveTask,
				getUserPromptManager(), closeCommand);

		// Load the data
		loadCommand.execute();
	}

	/**
	 * Gets a bean that provides access to a user's preferences.
	 * @return a bean that provides access to a user's preferences.
	 */
	public Bean<UserKeyPreferences> getPreferences() {
		return userKeySourcesPresentation.getPreferences();
	}

	/**
	 * Gets the dialog's current state.
	 * @return the dialog's current state.
	 */
	public Value<State> getState() {
		return state;
	}

	/**
	 * Gets the label that provides information about the status of the load task.
	 * @return the label that provides information about the status of the load task.
	 */
	public TextLabel getLoadProgressLabel() {
		return loadProgressLabel;
	}

	/**
	 * Gets the label that provides information about the error state of the load task.
	 * @return the label that provides information about the error state of the load task.
	 */
	public TextLabel getLoadErrorLabel() {
		return loadProgressLabel;
	}

	/**
	 * Gets the label that provides information about the status of the save task.
	 * @return the label that provides information about the status of the save task.
	 */
	public TextLabel getSaveProgressLabel() {
		return saveProgressLabel;
	}

	/**
	 * Gets the user key sources presentation.
	 * @return the user key sources presentation.
	 */
	public UserKeySourcesPresentation getUserKeySourcesPresentation() {
		return userKeySourcesPresentation;
	}

	@Override
	public Command<BackgroundTask<Void>> getCloseCommand() {
		return closeCommand;
	}

	/**
	 * Combines the two task states into one dialog state. A save in progress outranks any load
	 * state.
	 */
	private static class CurrentState implements Compositor<State> {
		private final Value<TaskState> loadWorkerState;
		private final Value<TaskState> saveWorkerState;

		public static Value<State> create(Value<TaskState> loadWorkerState, Value<TaskState> saveWorkerState) {
			CurrentState compositor = new CurrentState(loadWorkerState, saveWorkerState);
			return CompositeValue.create(compositor);
		}

		private CurrentState(Value<TaskState> loadWorkerState, Value<TaskState> saveWorkerState) {
			this.loadWorkerState = loadWorkerState;
			this.saveWorkerState = saveWorkerState;
		}

		@Override
		public List<? extends Value> getDependencies() {
			return Arrays.asList(loadWorkerState, saveWorkerState);
		}

		@Override
		public State getValue() {
			TaskState loadState = loadWorkerState.getValue();
			TaskState saveState = saveWorkerState.getValue();
			// A held save task gives SAVING whatever the load is doing.
			if (saveState != null) {
				return State.SAVING;
			} else if (loadState == null || loadState == TaskState.SUCCEEDED) {
				return State.LOADED;
			} else if (loadState == TaskState.FAILED || loadState == TaskState.CANCELED) {
				return State.ERROR;
			} else {
				return State.LOADING;
			}
		}
	}

	/**
	 * A command that loads the data for this user key sources dialog.
	 */
	protected static class LoadCommand extends BackgroundTaskCommand<UserKeySourcesFile> {
		private final TaskExecutors executors;
		private final MutableBean<LoadUserKeySourcesWorker> loadTask;
		private final MutableValue<UserKeySourcesFile> userKeySourcesFile;
		private final MutableBean<UserKeySources> userKeySources;

		/**
		 * Creates a command.
		 *
		 * @param executors The executors for executing asynchronous tasks.
		 * @param loadTask A bean that will hold the working load task.
		 * @param userKeySourcesFile A value that will hold the user key sources file.
		 * @param userKeySources A bean that will hold the user key sources that will
		 * be edited by this dialog.
		 */
		protected LoadCommand(TaskExecutors executors, MutableBean<LoadUserKeySourcesWorker> loadTask, MutableValue<UserKeySourcesFile> userKeySourcesFile,
							  MutableBean<UserKeySources> userKeySources) {
			// Enabled only while no load is running and no file has been recorded, so the dialog
			// loads at most once.
			super(Expression.and(Expression.isNull(loadTask), Expression.isNull(userKeySourcesFile)));
			this.executors = executors;
			this.loadTask = loadTask;
			this.userKeySourcesFile = userKeySourcesFile;
			this.userKeySources = userKeySources;
		}

		@Override
		protected BackgroundTask<UserKeySourcesFile> executeImpl() {
			LoadUserKeySourcesWorker worker = LoadUserKeySourcesWorker.execute(executors);
			// Publishing the worker drives the load progress label and the dialog state.
			loadTask.setValue(worker);
			return worker;
		}

		@Override
		protected void succeeded(UserKeySourcesFile result) {
			setResults(result);
		}

		private void setResults(UserKeySourcesFile result) {
			userKeySourcesFile.setValue(result);

			UserKeySources sources = new UserKeySources(UserKeySourcesAdapter.createUserKeySources(result));
			userKeySources.setValue(sources);
		}

		@Override
		protected void failed(RXError error) {
			super.failed(error);
			// After a failure an empty file is recorded. The dialog can still edit sources, and
			// the load command stays disabled.
			setResults(UserKeySourcesFile.create());
		}

		@Override
		protected void done(@Nullable BackgroundTask<UserKeySourcesFile> worker) {
			// Clearing the task ends the LOADING state.
			loadTask.setValue(null);
		}
	}

	/**
	 * A command that saves the user key sources file if it was modified and then closes the dialog.
	 */
	private static class CloseCommand extends BackgroundTaskCommand<Void> {
		private final TaskExecutors executors;
		private final Value<UserKeySourcesFile> originalUserKeySourcesFile;
		private final Bean<UserKeySources> userKeySources;
		private final MutableBean<SaveUserKeySourcesWorker> saveWorker;
		private final UserPrompter userPrompter;
		private final Command<Void> closeCommand;

		private CloseCommand(TaskExecutors executors, Value<UserKeySourcesFile> originalUserKeySourcesFile,
							 Bean<UserKeySources> userKeySources, MutableBean<SaveUserKeySourcesWorker> saveWorker, UserPrompter userPrompter,
							 Command<Void> closeCommand) {
			// Enabled exactly when the wrapped close command is.
			super(BeanHolder.create(closeCommand).getProperty(Command.ENABLED));
			this.executors = executors;
			this.userKeySources = userKeySources;
			this.originalUserKeySourcesFile = originalUserKeySourcesFile;
			this.saveWorker = saveWorker;
			this.userPrompter = userPrompter;
			this.closeCommand = closeCommand;
		}

		@Override
		protected BackgroundTask<Void> executeImpl() {
			UserKeySourcesFile original = originalUserKeySourcesFile.getValue();
			UserKeySources sources = userKeySources.getValue();
			// Nothing is saved if loading never produced both a file and its sources.
			if (original != null && sources != null) {
				// The edited list is turned back into a file so it can be compared with the loaded
				// one.
				UserKeySourcesFile modifiedFile = UserKeySourcesAdapter.createUserKeySourcesFile(sources.getSources());
				// Only a changed file is written. An unchanged one closes without a save task.
				if (!original.equals(modifiedFile)) {
					SaveUserKeySourcesWorker worker = SaveUserKeySourcesWorker.execute(executors, modifiedFile);
					saveWorker.setValue(worker);
					return worker;
				}
			}
			// A null result means no save is needed. done takes a nullable worker for this case.
			return null;
		}

		@Override
		protected void failed(RXError error) {
			// A failed save is reported to the user in a message prompt.
			userPrompter.prompt(new MessagePrompt(error));
		}

		@Override
		protected void done(@Nullable BackgroundTask<Void> worker) {
			// Clearing the worker leaves SAVING and re-enables editing before the wrapped close
			// command runs.
			saveWorker.setValue(null);
			closeCommand.execute();
		}
	}
}
