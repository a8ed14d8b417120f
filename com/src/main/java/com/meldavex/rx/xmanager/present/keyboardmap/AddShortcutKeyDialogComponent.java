/*
 * Opens the dialog for adding a macro entry to a keyboard map's macro table. The dialog is enabled
 * only while editing is allowed, the map is not read-only and a macro list exists. Each time it
 * opens, it builds a new presentation that receives the list, the shared selection, the
 * preferences and the component's close command.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Allows users to add a new macro to the table
 */
public class AddShortcutKeyDialogComponent extends AbstractDialogComponent<AddShortcutKeyDialogPresentation>
{
    private final TaskExecutors executors;
    private final Value<MutableList<MacroEntry>> macroList;
    private final MutableValue<MacroEntry> selection;
    private final Bean<KeyboardMapsPreferences> preferences;
    
    /**
     * The map bean is read only for its READONLY property when building the enabled condition and
     * is not kept.
     */
    public AddShortcutKeyDialogComponent(Bean<KeyboardMap> bean, TaskExecutors executors, Value<MutableList<MacroEntry>> macroList, MutableValue<MacroEntry> selection, 
            Bean<KeyboardMapsPreferences> preferences, Value<Boolean> editable)
    {
        // All three conditions are live expressions, so the dialog turns off when the map becomes
        // read-only or the list value becomes null.
        super(Expression.and(editable, Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)), Expression.isNotNull(macroList)));
        this.executors = executors;
        this.macroList = macroList;
        this.selection = selection;
        this.preferences = preferences;
    }
    
    /**
     * Builds a new presentation each time, passing the close command so the dialog can dismiss
     * itself after OK or cancel.
     */
    @Override
    protected AddShortcutKeyDialogPresentation createPresentation() 
    {
        return new AddShortcutKeyDialogPresentation(executors, macroList, selection, getCloseCommand(), preferences);
    }
}
