/*
 * Backs the keyboard section of session settings: a combo for the backspace mapping over every
 * BackspaceSendsType value, a remapping check box, and a combo of keyboard map references shown
 * sorted by name, all bound to KeyboardSettings properties and gated by editable. The edit command
 * wraps an externally supplied command that opens the keyboard maps dialog. After opening the
 * dialog it preselects the map matching the current setting by id, then copies each later dialog
 * selection back into the keyboard map combo by id.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.sorted.SortedBeanList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceNameComparator;
import com.meldavex.rx.xmanager.model.server.KeyboardSettings;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsDialogPresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

public class SessionKeyboardPresentation {
    private final ComboComponent<BackspaceSendsType> backspaceKeyMappingCombo;
    private final CheckComponent allowRemappingCheckBox;
    private final ComboComponent<ModelReference<KeyboardMap>> keyboardMapsCombo;
    private final Command<KeyboardMapsDialogPresentation> editKeyboardMapCommand;

    public SessionKeyboardPresentation(
            Bean<KeyboardSettings> bean,
            ObservableList<ModelReference<KeyboardMap>> keyboardMapList,
            Command<KeyboardMapsDialogPresentation> editKeyboardMapCommand,
            Value<Boolean> editable) {
        
        backspaceKeyMappingCombo = ComboComponent.create(bean.getMutableProperty(KeyboardSettings.BACKSPACE_KEY_MAPPING),
                BackspaceSendsType.values(), editable);
        allowRemappingCheckBox = CheckComponent.create(
                bean.getMutableProperty(KeyboardSettings.ALLOW_REMAPPING),
                editable);
        
        // The keyboard maps should be sorted by name only for display in the combo-box.
        SortedBeanList<ModelReference<KeyboardMap>> sortedBeanList = SortedBeanList.create(keyboardMapList, new ModelReferenceNameComparator());
        // The combo writes to the KEYBOARD_MAP property while its items come from the sorted view,
        // so the setting can only be picked from references in that list.
        keyboardMapsCombo = ComboComponent.create(bean.getMutableProperty(KeyboardSettings.KEYBOARD_MAP),
                sortedBeanList,
                editable);
        
        // The supplied command is put into a bean holder so its ENABLED property can be part of
        // the wrapper's enabled expression.
        this.editKeyboardMapCommand = new EditKeyboardMapCommand(
                BeanHolder.create(editKeyboardMapCommand),
                bean.getProperty(KeyboardSettings.KEYBOARD_MAP),
                editable);
    }

    public ComboComponent<BackspaceSendsType> getBackspaceKeyMappingCombo() {
        return backspaceKeyMappingCombo;
    }
    
    public CheckComponent getAllowRemappingCheckBox() {
        return allowRemappingCheckBox;
    }

    public ComboComponent<ModelReference<KeyboardMap>> getKeyboardMapsCombo() {
        return keyboardMapsCombo;
    }
    
    public Command<KeyboardMapsDialogPresentation> getEditKeyboardMapCommand() {
        return editKeyboardMapCommand;
    }
    
    /**
     * An inner rather than static class, because its listener writes to the enclosing
     * keyboardMapsCombo. It is enabled only while editable, while a keyboard map is set and while
     * the wrapped open command is itself enabled.
     */
    private class EditKeyboardMapCommand extends AbstractResultCommand<KeyboardMapsDialogPresentation> {
        private final Bean<Command<KeyboardMapsDialogPresentation>> openCommand;
        private final Value<ModelReference<KeyboardMap>> keyboardMapRef;
        
        private EditKeyboardMapCommand(
                Bean<Command<KeyboardMapsDialogPresentation>> openCommand,
                Value<ModelReference<KeyboardMap>> keyboardMapRef, Value<Boolean> enabled) {
            super(Expression.and(
                    enabled,
                    Expression.isNotNull(keyboardMapRef), 
                    openCommand.getProperty(Command.ENABLED)));
            this.openCommand = openCommand;
            this.keyboardMapRef = keyboardMapRef;
        }

        @Override
        protected KeyboardMapsDialogPresentation executeImpl() {
            // The dialog is opened first; its selection list holds KeyboardMap objects rather than
            // references, so both directions below match by id.
            final KeyboardMapsDialogPresentation presentation = openCommand.getValue().execute();
            
            final ModelReference<KeyboardMap> ref = keyboardMapRef.getValue();
            // Preselects the first dialog row whose map id equals the id of the current reference;
            // if the reference is null or no row matches, the dialog selection is left as opened.
            if (ref != null) {
                UUID uuid = ref.getId();
                ObservableList<KeyboardMap> list = presentation.getSelection().getList();
                for (int i = 0; i < list.size(); ++i) {
                    KeyboardMap keyboardMap = list.get(i);
                    if (keyboardMap.getId().equals(uuid)) {
                        presentation.getSelection().getSelectedIndex().setValue(i);
                        break;
                    }
                }
            }
            
            // Every later change of the dialog selection is mapped back by id to an item of the
            // combo's own list and set as the combo value. A null selection, or an id that the
            // combo list lacks, leaves the combo unchanged.
            presentation.getSelection().addValueChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Find the ModelReference instance in the list
                    // that corresponds to the selected KeyboardMap
                    ObservableList<ModelReference<KeyboardMap>> list = keyboardMapsCombo.getList();
                    for (int i = 0; i < list.size(); ++i) {
                        KeyboardMap value = presentation.getSelection().getValue();
                        if (value != null && list.get(i).getId().equals(value.getId())) {
                            keyboardMapsCombo.setValue(list.get(i));
                            break;
                        }
                    }  
                }      
            });
            // The returned presentation is the one from the wrapped command, with its preselection
            // set and the listener already attached.
            return presentation;
        }
        
    }
}
