/*
 * Opens the dialog for reserving a keycode in a keyboard map. The dialog is enabled only while
 * editing is allowed, the map is not read-only and a reserved-keycode list exists. Each time it
 * opens, it builds a new presentation with its own prompt manager, the shared list and selection,
 * and the close command.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Dialog component for reserving a keycode for the keyboard map
 */
public class AddReservedKeycodeDialogComponent extends AbstractDialogComponent<AddReservedKeycodeDialogPresentation>
{
    private final TaskExecutors executors;
    private final Value<MutableList<Integer>> reservedKeycodesList;
    private final MutableValue<Integer> selection;
    private final Bean<KeyboardMapsPreferences> preferences;
    
    /**
     * The map bean is used only for its READONLY property in the enabled condition and is not
     * stored.
     */
    public AddReservedKeycodeDialogComponent(Bean<KeyboardMap> bean, TaskExecutors executors, Value<MutableList<Integer>> reservedKeycodesList, MutableValue<Integer> selection, 
            Bean<KeyboardMapsPreferences> preferences, Value<Boolean> editable)
    {
        // All three conditions are live expressions, so the dialog disables itself if the map
        // turns read-only or the list value becomes null.
        super(Expression.and(editable, Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)), Expression.isNotNull(reservedKeycodesList)));
        this.executors = executors;
        this.reservedKeycodesList = reservedKeycodesList;
        this.selection = selection;
        this.preferences = preferences;
    }
    
    /**
     * Unlike the mapped-key component, this one builds the prompt manager here and passes it in.
     */
    @Override
    protected AddReservedKeycodeDialogPresentation createPresentation()
    {
        return new AddReservedKeycodeDialogPresentation(new UserPromptManagerImpl(executors), reservedKeycodesList, selection, getCloseCommand(), preferences);
    }
}
