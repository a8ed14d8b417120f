package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.xmanager.model.keys.DirectoryUserKeySource;
import com.meldavex.rx.xmanager.model.keys.PKCS11UserKeySource;
import com.meldavex.rx.xmanager.model.keys.RXAUserKeySource;
import com.meldavex.rx.xmanager.model.keys.UserKeySource;
import com.meldavex.rx.xmanager.model.keys.UserKeySources;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.keys.WindowsUserKeySource;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

import java.util.ResourceBundle;

/**
 * A presentation for managing user key sources.
 */
public class UserKeySourcesPresentation {
	private final ListComponent<UserKeySource> userKeySourceList;
	private final Value<UserKeySourceType> selectionType;

	private final Bean<UserKeyPreferences> preferences;

	private final RXAUserKeySourcePresentation rxaSourcePresentation;
	private final DirectoryUserKeySourcePresentation directorySourcePresentation;
	private final WindowsUserKeySourcePresentation windowsSourcePresentation;
	private final PKCS11UserKeySourcePresentation pkcs11SourcePresentation;

	private final Command<RXAUserKeySource> addRXASourceCommand;
	private final Command<DirectoryUserKeySource> addDirectorySourceCommand;
	private final Command<WindowsUserKeySource> addWindowsSourceCommand;
	private final Command<PKCS11UserKeySource> addPKCS11SourceCommand;

	private final Command<Void> deleteCommand;
	private final Command<Void> upCommand;
	private final Command<Void> downCommand;

	/**
	 * Drives the selected type, the typed detail presentations, and the delete and move commands.
	 */
	private final ListSelection<UserKeySource> selection;

	/**
	 * Creates a user key sources presentation
	 *
	 * @param executors The executors for executing asynchronous tasks.
	 * @param userPromptManager The manager for prompting the user.
	 * @param userKeySourcesModel A bean that holds the user key sources that will
	 * be edited by this presentation.
	 * @param userKeysModel A bean that provides access to the user's keys
	 * from RXA sources.
	 * @param preferences A bean that provides access to a user's preferences.
	 * @param enabled A condition that determines whether operations are enabled.
	 */
	public UserKeySourcesPresentation(TaskExecutors executors, UserPromptManager userPromptManager,
									  Bean<UserKeySources> userKeySourcesModel, Bean<UserKeysModel> userKeysModel, Bean<UserKeyPreferences> preferences,
									  Value<Boolean> enabled) {
		this.preferences = preferences;

		// Create the sources list
		Value<MutableList<UserKeySource>> list = userKeySourcesModel.getProperty(UserKeySources.SOURCES);
		// The selection tracks the list held in the model's SOURCES property.
		selection = BasicListSelection.create(list, true);
		// Wraps the selected element so its TYPE can be observed. selectionType changes as the
		// selection moves.
		Bean<UserKeySource> objectBean = BeanHolder.create(UserKeySource.class, selection.getSelectedElement());
		this.selectionType = objectBean.getProperty(UserKeySource.TYPE);
		this.userKeySourceList = ListComponent.create(selection, enabled);

		// Create the child presentations
		this.rxaSourcePresentation = new RXAUserKeySourcePresentation(executors, userKeysModel, preferences, enabled);
		// Each typed presentation sees the selection cast to its own source type.
		this.directorySourcePresentation = new DirectoryUserKeySourcePresentation(executors, userPromptManager,
				Expression.castBean(DirectoryUserKeySource.class, selection), preferences, enabled);
		this.windowsSourcePresentation = new WindowsUserKeySourcePresentation(executors,
				Expression.castBean(WindowsUserKeySource.class, selection), preferences, enabled);
		this.pkcs11SourcePresentation = new PKCS11UserKeySourcePresentation(executors,
				Expression.castBean(PKCS11UserKeySource.class, selection), preferences, enabled);

		// Create the commands
		this.addRXASourceCommand = new AddRXAUserKeySourceCommand(list, selection.getSelectedElement(), enabled);
		this.addDirectorySourceCommand = new AddDirectoryUserKeySourceCommand(list, selection.getSelectedElement(), enabled);
		this.addWindowsSourceCommand = new AddWindowsUserKeySourceCommand(list, selection.getSelectedElement(), enabled);
		this.addPKCS11SourceCommand = new AddPKCS11UserKeySourceCommand(list, selection.getSelectedElement(), enabled);
		this.deleteCommand = new DeleteUserKeySourceCommand(list, selection.getSelectedIndex(), enabled);
		this.upCommand = new ListMoveUpCommand(list, selection.getSelectedIndex(), enabled);
		this.downCommand = new ListMoveDownCommand(list, selection.getSelectedIndex(), enabled);
	}

	/**
	 * Gets the list of user key sources.
	 * @return the list of user key sources.
	 */
	public ListComponent<UserKeySource> getUserKeySourceList() {
		return userKeySourceList;
	}

	/**
	 * Gets a value that indicates the type of the user key source that is currently selected in the
	 * list of user key sources.
	 * @return a value that indicates the type of the user key source that is currently selected in the
	 * list of user key sources.
	 */
	public Value<UserKeySourceType> getSelectionType() {
		return selectionType;
	}

	/**
	 * Gets a bean that provides access to a user's preferences.
	 * @return a bean that provides access to a user's preferences.
	 */
	public Bean<UserKeyPreferences> getPreferences() {
		return preferences;
	}

	/**
	 * Gets a presentation for the currently selected RXA user key source.
	 * @return a presentation for the currently selected RXA user key source.
	 */
	public RXAUserKeySourcePresentation getRxaSourcePresentation() {
		return rxaSourcePresentation;
	}

	/**
	 * Gets a presentation for the currently selected directory user key source.
	 * @return a presentation for the currently selected directory user key source.
	 */
	public DirectoryUserKeySourcePresentation getDirectorySourcePresentation() {
		return directorySourcePresentation;
	}

	/**
	 * Gets a presentation for the currently selected Windows user key source.
	 * @return a presentation for the currently selected Windows user key source.
	 */
	public WindowsUserKeySourcePresentation getWindowsSourcePresentation() {
		return windowsSourcePresentation;
	}

	/**
	 * Gets a presentation for the currently selected PKCS#11 user key source.
	 * @return a presentation for the currently selected PKCS#11 user key source.
	 */
	public PKCS11UserKeySourcePresentation getPkcs11SourcePresentation() {
		return pkcs11SourcePresentation;
	}

	/**
	 * Gets a command that adds a new RXA user key source.
	 * @return a command that adds a new RXA user key source.
	 */
	public Command<RXAUserKeySource> getAddRXASourceCommand() {
		return addRXASourceCommand;
	}

	/**
	 * Gets a command that adds a new directory user key source.
	 * @return a command that adds a new directory user key source.
	 */
	public Command<DirectoryUserKeySource> getAddDirectorySourceCommand() {
		return addDirectorySourceCommand;
	}

	/**
	 * Gets a command that adds a new Windows user key source.
	 * @return a command that adds a new Windows user key source.
	 */
	public Command<WindowsUserKeySource> getAddWindowsSourceCommand() {
		return addWindowsSourceCommand;
	}

	/**
	 * Gets a command that adds a new PKCS#11 user key source.
	 * @return a command that adds a new PKCS#11 user key source.
	 */
	public Command<PKCS11UserKeySource> getAddPKCS11SourceCommand() {
		return addPKCS11SourceCommand;
	}

	/**
	 * Gets a command that deletes the selected user key source.
	 * @return a command that deletes the selected user key source.
	 */
	public Command<Void> getDeleteCommand() {
		return deleteCommand;
	}

	/**
	 * Gets a command that moves the selected user key source up in the list.
	 * @return a command that moves the selected user key source up in the list.
	 */
	public Command<Void> getUpCommand() {
		return upCommand;
	}

	/**
	 * Gets a command that moves the selected user key source down in the list.
	 * @return a command that moves the selected user key source down in the list.
	 */
	public Command<Void> getDownCommand() {
		return downCommand;
	}

	/**
	 * A command that adds a user key source.
	 * @param <Type> The type of user key source that can be added by this command.
	 */
	private static abstract class AddUserKeySourceCommand<Type extends UserKeySource> extends AbstractResultCommand<Type> {
		private final Value<MutableList<UserKeySource>> userKeySourceList;
		private final MutableValue<UserKeySource> selectedUserKeySource;

		private AddUserKeySourceCommand(Value<MutableList<UserKeySource>> userKeySourceList,
										MutableValue<UserKeySource> selectedUserKeySource,
										Value<Boolean> enabled) {
			super(enabled);

			this.userKeySourceList = userKeySourceList;
			this.selectedUserKeySource = selectedUserKeySource;
		}

		@Override
		protected final Type executeImpl() {
			Type source = create();
			// New sources go to the end of the list. Adding before selecting means the selection
			// always names an element already in the list.
			userKeySourceList.getValue().add(source);
			// Selecting the new source lets its detail presentation show it at once.
			selectedUserKeySource.setValue(source);
			return source;
		}

		/**
		 * Called once per execution. The result is added to the list as returned.
		 */
		protected abstract Type create();
	}

	/**
	 * A command that adds an RXA user key source.
	 */
	private static class AddRXAUserKeySourceCommand extends AddUserKeySourceCommand<RXAUserKeySource> {
		private AddRXAUserKeySourceCommand(Value<MutableList<UserKeySource>> userKeySourceList,
										   MutableValue<UserKeySource> selectedUserKeySource, Value<Boolean> enabled) {
			// Disabled while the list holds an RXA source, so this command can add at most one.
			super(userKeySourceList, selectedUserKeySource, Expression.and(enabled, Expression.isNull(
					UserKeySourceForType.create(userKeySourceList, RXAUserKeySource.class))));
		}

		@Override
		protected RXAUserKeySource create() {
			return new RXAUserKeySource();
		}
	}

	/**
	 * A command that adds a directory user key source.
	 */
	private static class AddDirectoryUserKeySourceCommand
			extends AddUserKeySourceCommand<DirectoryUserKeySource> {
		private AddDirectoryUserKeySourceCommand(Value<MutableList<UserKeySource>> userKeySourceList,
												 MutableValue<UserKeySource> selectedUserKeySource, Value<Boolean> enabled) {
			// Directory sources have no such limit, so several may be added.
			super(userKeySourceList, selectedUserKeySource, enabled);
		}

		@Override
		protected DirectoryUserKeySource create() {
			DirectoryUserKeySource source = new DirectoryUserKeySource();
			// The directory starts empty for the user to fill in.
			source.setDirectory("");
			return source;
		}
	}

	/**
	 * A command that adds a Windows user key source.
	 */
	private static class AddWindowsUserKeySourceCommand
			extends AddUserKeySourceCommand<WindowsUserKeySource> {
		private AddWindowsUserKeySourceCommand(Value<MutableList<UserKeySource>> userKeySourceList,
											   MutableValue<UserKeySource> selectedUserKeySource, Value<Boolean> enabled) {
			// As with RXA, disabled while a Windows source is in the list.
			super(userKeySourceList, selectedUserKeySource,
					Expression.and(enabled, Expression.isNull(
							UserKeySourceForType.create(userKeySourceList, WindowsUserKeySource.class))));
		}

		@Override
		protected WindowsUserKeySource create() {
			return new WindowsUserKeySource();
		}
	}

	/**
	 * A command that adds a PKCS#11 user key source.
	 */
	private static class AddPKCS11UserKeySourceCommand
			extends AddUserKeySourceCommand<PKCS11UserKeySource> {
		private AddPKCS11UserKeySourceCommand(Value<MutableList<UserKeySource>> userKeySourceList,
											  MutableValue<UserKeySource> selectedUserKeySource, Value<Boolean> enabled) {
			// PKCS#11 sources may be added more than once.
			super(userKeySourceList, selectedUserKeySource, enabled);
		}

		@Override
		protected PKCS11UserKeySource create() {
			PKCS11UserKeySource source = new PKCS11UserKeySource();
			// getBundle throws MissingResourceException if the bundle is absent, and getString
			// does the same if the key is.
			ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
			source.setDescription(resources.getString("LABEL_DefaultPKCS11SourceName"));
			source.setLibrary("");
			return source;
		}
	}

	/**
	 * A command that deletes the selected user key source.
	 */
	private static class DeleteUserKeySourceCommand extends AbstractVoidCommand {
		private final Value<MutableList<UserKeySource>> listValue;
		private final MutableValue<Integer> selectedIndex;

		private DeleteUserKeySourceCommand(Value<MutableList<UserKeySource>> listValue,
										   MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
			// Enabled only while an element is selected. -1 means no selection.
			super(Expression.and(enabled, Expression.notEqual(selectedIndex, Expression.constant(-1))));
			this.listValue = listValue;
			this.selectedIndex = selectedIndex;
		}

		@Override
		protected void executeImpl() {
			MutableList<UserKeySource> list = listValue.getValue();
			int index = selectedIndex.getValue();
			// The selection moves to a neighbour before removal: the next source if there is one,
			// else the previous. With 3 sources, deleting index 0 selects 1 and deleting index 2
			// selects 1. With a single source it becomes -1, clearing the selection.
			selectedIndex.setValue(list.size() - 1 > index ? index + 1 : index - 1);
			// Removal comes after the selection change, so the selection never names the removed
			// source.
			list.remove(index);
		}
	}
}
