/*
 * Opens the dialog for adding a mapped key entry to a keyboard map. The dialog is enabled only
 * while the caller allows editing, the map is not read-only and a mapped-key list exists. Each
 * time it opens, it builds a new presentation that adds to that list and updates the shared
 * selection.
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
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Allows users to add a mapped key entry to keyboard maps
 */
public class AddMappedKeyEntryDialogComponent extends AbstractDialogComponent<AddVirtualKeyDialogPresentation>
{
    private final Bean<KeyboardMap> bean;
    private final TaskExecutors executors;
    private final Value<MutableList<MappedKeyEntry>> mappedKeyList;
    private final MutableValue<MappedKeyEntry> selection;

    private final Bean<KeyboardMapsPreferences> preferences;
    
    public AddMappedKeyEntryDialogComponent(Bean<KeyboardMap> bean, TaskExecutors executors, Value<MutableList<MappedKeyEntry>> mappedKeyList, MutableValue<MappedKeyEntry> selection, 
            Bean<KeyboardMapsPreferences> preferences, Value<Boolean> editable)
    {
        // All three conditions are live expressions, so the dialog turns off as soon as the map
        // becomes read-only or the list value becomes null.
        super(Expression.and(editable, Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)), Expression.isNotNull(mappedKeyList)));
        this.bean = bean;
        this.executors = executors;
        this.mappedKeyList = mappedKeyList;
        this.selection = selection;
        this.preferences = preferences;
    }
    
    /**
     * Builds a fresh presentation each time, handing it the component's close command so that OK
     * can dismiss the dialog.
     */
    @Override
    protected AddVirtualKeyDialogPresentation createPresentation()
    {
        return new AddMappedKeyEntryDialogPresentation(executors, mappedKeyList, selection, getCloseCommand(), preferences);
    }
}
