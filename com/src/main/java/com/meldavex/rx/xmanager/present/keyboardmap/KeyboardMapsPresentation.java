package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.keyboardmap.ReadOnlyKeyboardMapCannotBeEditedError;
import com.meldavex.rx.xmanager.bind.presentation.BeanListCloneCommand;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.factory.KeyboardMapFactory;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMapsModel;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.model.watcher.BeanWatcher;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The class represents feature specific state and behavior for presentation of the Keyboard map module.
 * <p/>
 * This presentation provides following properties:
 * <li> bean internal property - returns passed model bean;
 * <li> list - returns ObservableList contained inside the model bean - ObservableList of KeyboardMap objects;
 * <li> keyboardMapCombo - returns ComboComponent with ObservableList contained inside the model bean
 * (ObservableList of KeyboardMap objects);
 * <li> selectionIndex - integer represents currently selected item;
 * <li> name field;
 * <li> various commands - such as move up or move down list items;
 * <li> commands - delete, up, down, clone commands;
 * <li> Keyboard map dialog tab index holder
 * <li> error information & compile command
 * <li> tab presentation - mapKeyPresentation, supportedCharactersPresentation, shortcutDefinitionPresentation,
 * reservedKeycodesPresentation, mapModifiersPresentation classes represent tabs content.
 *
 */
public class KeyboardMapsPresentation {

    private final Bean<KeyboardMapsModel> bean;
    private final Bean<KeyboardMapsPreferences> preferences;
    private final UserPromptManager userPrompter;
    private final ListSelection<KeyboardMap> selection;
    private final ComboComponent<KeyboardMap> keyboardMapCombo;
    private final TextField nameField;
    private final ValueHolder<KeyboardMapTabEnum> tabbedPaneIndex;

    private final MapKeyPresentation mapKeyPresentation;
    private final SupportedCharactersPresentation supportedCharactersPresentation;
    private final ShortcutDefinitionPresentation shortcutDefinitionPresentation;
    private final ReservedKeycodesPresentation reservedKeycodesPresentation;
    private final MapModifiersPresentation mapModifiersPresentation;

    private final Command<Void> deleteCommand;
    private final Command<Void> upCommand;
    private final Command<Void> downCommand;
    private final Command<KeyboardMap> cloneCommand;

    private final BeanHolder<KeyboardMap> keyboardMapBeanHolder;
    private final FindMappingDialogComponent findMappingDialogComponent;
    private final CompiledKeymapPresentation compiledKeymapPresentation;
    private final TestKeymapBehaviorPresentation testKeymapBehaviorPresentation;
    private final TextField readOnlyDefinitionWarning;
    private final TextField firstError;
    private final TaskExecutors executors;
    private final KeyboardMapWatcher watcher;
    private final DialogComponent<TroubleshootingDialogPresentation> troubleshootingDialogComponent;
    private final Value<Boolean> editable;

    /**
     * Creates new instance of the class.
     * @param executors task executor.
     * @param bean model bean.
     * @param preferences preferences bean with keyboard maps related preferences.
     * @param userPrompter user prompter that allow to show message dialogs.
     * @param enabled values indicating whether presentation should be enabled.
     */
    public KeyboardMapsPresentation(TaskExecutors executors, Bean<KeyboardMapsModel> bean,
                                    Bean<KeyboardMapsPreferences> preferences, UserPromptManager userPrompter,
                                    Value<Boolean> enabled) {
        this.bean = bean;
        this.executors = executors;
        this.preferences = preferences;
        this.userPrompter = userPrompter;
        // This one list value is shared by the selection, the combo, and the delete, move and
        // clone commands, so they all operate on the same list.
        Value<MutableList<KeyboardMap>> keyboardMapList = bean.getProperty(KeyboardMapsModel.KEYBOARD_MAP_LIST);
        selection = BasicListSelection.create(keyboardMapList, true);
        keyboardMapCombo = ComboComponent.create(selection.getSelectedElement(), selection.getList(), enabled);
        // The holder follows the current selection, and every tab presentation is given this same
        // holder. Picking another map therefore switches all tabs at once, and all see null when
        // nothing is selected.
        keyboardMapBeanHolder = BeanHolder.create(KeyboardMap.class, selection);
        // Editing is allowed only while the presentation is enabled and the selected map is not
        // read-only.
        editable = Expression.and(enabled, Expression.not(keyboardMapBeanHolder.getProperty(KeyboardMap.READONLY)));
        // The name field depends on a map being selected and on editable, so a read-only map's
        // name cannot be changed.
        nameField = TextField.create(keyboardMapBeanHolder.getMutableProperty(KeyboardMap.NAME),
                Expression.isNotNull(keyboardMapBeanHolder), editable);

        // The dialog always starts on the Map keys tab.
        tabbedPaneIndex = ValueHolder.create(KeyboardMapTabEnum.MAP_KEYS);

        mapKeyPresentation = new MapKeyPresentation(executors, keyboardMapBeanHolder, enabled, preferences);
        supportedCharactersPresentation = new SupportedCharactersPresentation(keyboardMapBeanHolder, enabled);
        shortcutDefinitionPresentation = new ShortcutDefinitionPresentation(executors, keyboardMapBeanHolder, enabled, preferences);
        // `this` is passed while construction is still running. Any field assigned below it, such
        // as the commands, the watcher or the text fields, is still null if read from its
        // constructor.
        compiledKeymapPresentation = new CompiledKeymapPresentation(keyboardMapBeanHolder, this);
        // The test presentation is built from the compiled presentation, so it must be created
        // after it.
        testKeymapBehaviorPresentation = new TestKeymapBehaviorPresentation(compiledKeymapPresentation);
        reservedKeycodesPresentation = new ReservedKeycodesPresentation(executors, keyboardMapBeanHolder, enabled, preferences);
        mapModifiersPresentation = new MapModifiersPresentation(keyboardMapBeanHolder, enabled);
        // The find dialog is always openable (Expression.TRUE) and receives `this` before
        // construction has finished.
        findMappingDialogComponent = new FindMappingDialogComponent(executors, selection, preferences, this, Expression.TRUE);
        // The troubleshooting dialog needs both the compiled and the test presentations, so it
        // must come after both.
        troubleshootingDialogComponent = new TroubleshootingDialogComponent(executors, selection, compiledKeymapPresentation,
                testKeymapBehaviorPresentation, preferences, Expression.TRUE);
        // These holders are not bound to the model; their text is set by code that writes to them
        // directly.
        readOnlyDefinitionWarning = TextField.create(ValueHolder.create(String.class));
        firstError = TextField.create(ValueHolder.create(String.class));

        Value<KeyboardMapFactory> factory = bean.getProperty(KeyboardMapsModel.KEYBOARD_MAP_FACTORY);
        MutableBean<KeyboardMap> selectedItem = MutableBeanHolder.create(KeyboardMap.class, selection);
        MutableValue<Integer> selectedIndex = selection.getSelectedIndex();
        // Delete is gated on editable, so read-only maps cannot be trashed. Move and clone use
        // enabled only, so read-only maps can still be reordered and copied.
        deleteCommand = BeanListTrashCommand.create(keyboardMapList, selectedItem, selectedIndex, editable);
        upCommand = new ListMoveUpCommand(keyboardMapList, selectedIndex, enabled);
        downCommand = new ListMoveDownCommand(keyboardMapList, selectedIndex, enabled);
        cloneCommand = new BeanListCloneCommand<>(factory, keyboardMapList, selectedItem, enabled);

        // The watcher must be assigned before the selection listener below is registered, because
        // that listener calls it.
        watcher = new KeyboardMapWatcher(bean);
        // This first call schedules a compile for the map selected at construction, since the
        // watcher otherwise reacts only to later changes.
        watcher.subjectChanged();

        // The watcher observes the model bean. Selecting a different map reaches it through this
        // listener instead.
        selection.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                watcher.subjectChanged();
            }
        });

        PropertyChangeListener editableValueChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only an explicit false shows the warning. A null editable value is treated like
                // editable, and the warning is cleared.
                if (editable != null && editable.getValue() != null && !editable.getValue()) {
                    readOnlyDefinitionWarning.setValue(new ReadOnlyKeyboardMapCannotBeEditedError().getMessage());
                } else {
                    readOnlyDefinitionWarning.setValue("");
                }
            }
        };

        editable.addValueChangeListener(editableValueChangeListener);
        // Called once by hand to set the warning for the initial state. The listener ignores its
        // event argument, so passing null is harmless.
        editableValueChangeListener.propertyChange(null);
    }

    public Bean<KeyboardMapsModel> getBean() {
        return bean;
    }

    /**
     * Return task executors.
     * @return task executors.
     */
    public TaskExecutors getExecutors() {
        return executors;
    }

    /**
     * Return user prompt manager.
     * @return user prompt manager.
     */
    public UserPromptManager getUserPromptManager() {
        return userPrompter;
    }

    /**
     * Returns preferences bean holding preferences related to keyboard maps.
     * @return preferences
     */
    public Bean<KeyboardMapsPreferences> getPreferences() {
        return preferences;
    }

    public ComboComponent<KeyboardMap> getKeyboardMapCombo() {
        return keyboardMapCombo;
    }

    public ObservableList<KeyboardMap> getList() {
        return selection.getList();
    }

    public MutableValue<Integer> getSelectionIndex() {
        return selection.getSelectedIndex();
    }

    public ListSelection<KeyboardMap> getSelection() {
        return selection;
    }

    public TextField getNameField() {
        return nameField;
    }

    /**
     * Returns value holder containing currently selected tab in the keyboard maps dialog.
     * @return value holder with a tab.
     */
    public ValueHolder<KeyboardMapTabEnum> getTabbedPaneIndex() {
        return tabbedPaneIndex;
    }

    /**
     * Returns presentation of Map keys tab contained in the Keyboard map tab.
     * @return map keys presentation.
     */
    public MapKeyPresentation getMapKeyPresentation() {
        return mapKeyPresentation;
    }

    /**
     * Returns Supported characters presentation - content of the supported characters tab.
     * @return supported characters presentation.
     */
    public SupportedCharactersPresentation getSupportedCharactersPresentation() {
        return supportedCharactersPresentation;
    }

    /**
     * Returns Shortcut definition presentation - content of the shortcut definition tab.
     * @return shortcut presentation.
     */
    public ShortcutDefinitionPresentation getShortcutDefinitionPresentation() {
        return shortcutDefinitionPresentation;
    }

    /**
     * Returns presentation of reserved keycodes tab - content of the tab for editing what keys are reserved for local
     * side only.
     * @return reserved keys presentation.
     */
    public ReservedKeycodesPresentation getReservedKeycodesPresentation() {
        return reservedKeycodesPresentation;
    }

    /**
     * Returns presentation of map modifiers tab - content of the tab for editing modifier keys.
     * @return map modifiers presentation.
     */
    public MapModifiersPresentation getMapModifiersPresentation() {
        return mapModifiersPresentation;
    }

    /**
     * Returns find mapping dialog component.
     * @return find mapping dialog component.
     */
    public FindMappingDialogComponent getFindMappingDialogComponent() {
        return findMappingDialogComponent;
    }

    /**
     * Returns troubleshooting dialog component.
     * @return troubleshooting dialog component.
     */
    public DialogComponent<TroubleshootingDialogPresentation> getTroubleshootingDialogComponent() {
        return troubleshootingDialogComponent;
    }

    public TextField getReadOnlyDefinitionWarning() {
        return readOnlyDefinitionWarning;
    }

    public TextField getFirstError() {
        return firstError;
    }

    /**
     * Returns command for deleting a map node.
     * @return delete command.
     */
    public Command<Void> getDeleteCommand() {
        return deleteCommand;
    }

    /**
     * Returns command that allows to move selected keyboard map node up in the list of navigator nodes.
     * @return up command.
     */
    public Command<Void> getUpCommand() {
        return upCommand;
    }

    /**
     * Returns command that allows to move selected keyboard map node down in the list of navigator nodes.
     * @return down command.
     */
    public Command<Void> getDownCommand() {
        return downCommand;
    }

    /**
     * Returns command that allows to clone selected keyboard map.
     * @return clone command.
     */
    public Command<KeyboardMap> getCloneCommand() {
        return cloneCommand;
    }

    /**
     * Returns compiled keymap presentation.
     *
     * @return compiled keymap presentation
     */
    public CompiledKeymapPresentation getCompiledKeymapPresentation() {
        return compiledKeymapPresentation;
    }

    /**
     * Recompiles the selected keymap on the foreground thread when the model or selection changes; repeated
     * changes before the task runs are coalesced into one.
     */
    private class KeyboardMapWatcher extends BeanWatcher {

        /**
         * This flag is true from scheduling until the task starts running. Changes arriving in
         * that window do not queue another task.
         */
        private boolean taskScheduled = false;

        private KeyboardMapWatcher(ObservableBean subject) {
            super(subject);
        }

        @Override
        protected void subjectChanged() {
            if (!taskScheduled) {
                taskScheduled = true;
                executors.getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
                    @Override
                    protected void run() {
                        // The flag is cleared before compiling, so a change raised during the
                        // compile schedules a new run instead of being lost.
                        taskScheduled = false;
                        // When the compile command is disabled, nothing runs, and the keyboard
                        // event handler is not rebuilt either.
                        if (getCompiledKeymapPresentation().getCompileCommand().isEnabled()) {
                            getCompiledKeymapPresentation().getCompileCommand().execute();
                            // The handler is rebuilt in the same task, right after the compile, so
                            // it follows the newly compiled keymap.
                            testKeymapBehaviorPresentation.getConstructKeyboardEventHandlerCommand()
                                    .execute();
                        }
                    }
                });
            }

        }
    }

}
