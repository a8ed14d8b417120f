/*
 * Presents a keyboard map's macro entries, each defined either as a text string or as a sequence
 * of keysyms, chosen by two radios bound to the same type property. The entry list's selection
 * feeds a bean, and the string field and the keysym list both read and write the selected entry
 * through it. The keysym list has its own selection, which drives delete, move up and move down,
 * and an add dialog inserts keysyms into the same list. The keysym controls work only while the
 * keysym radio is set and the derived editable flag holds; the string field needs the string radio
 * instead.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.KeyboardMacroType;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.XKeySym;

public class ShortcutDefinitionPresentation
{
    private final RadioComponent stringRadio;
    private final RadioComponent macroRadio;
    private final TextField stringDefinition;
    private final ListComponent<MacroEntry> macroEntryList;
    private final ListSelection<MacroEntry> selection;
    private final Command<Void> deleteMacroEntryCommand;
    private final DialogComponent<AddShortcutKeyDialogPresentation> addShortcutKeyDialogComponent;

    private final Value<MutableList<XKeySym>> macroXKeySymList;
    private final ListComponent<XKeySym> macroKeySymListComponent;
    private final ListSelection<XKeySym> macroKeySymSelection;
    private final Command<Void> deleteMacroKeySym;
    private final Command<Void> moveUpMacroKeySym;
    private final Command<Void> moveDownMacroKeySym;
    private final AddXKeySymDialogComponent addXKeySymDialog;

    public ShortcutDefinitionPresentation(
            TaskExecutors taskExecutors,
            Bean<KeyboardMap> bean,
            Value<Boolean> enabled,
            Bean<KeyboardMapsPreferences> preferences
            )
    {
        // The map's macro list; the entry list, the add dialog and the entry delete command all
        // get this value and the one selection built from it.
        Value<MutableList<MacroEntry>> modelMacroEntryList = bean.getProperty(KeyboardMap.KEYBOARD_MACROS);

        selection = BasicListSelection.create(modelMacroEntryList, true);
        // Editing requires an enabled pane, a writable map and a selected entry. The list, the add
        // dialog and the entry delete command take the enabled flag alone.
        Value<Boolean> editable = Expression.and(enabled, Expression.and(Expression.not(bean.getProperty(AbstractIdentifiableModel.READONLY)),
                Expression.isNotNull(selection.getSelectedElement())));

        macroEntryList = ListComponent.create(selection, enabled);

        Bean<MacroEntry> selectedEntry = BeanHolder.create(MacroEntry.class, selection);

        // Both radios bind the same type property, one for STRING and one for KEYSYMS; each radio
        // is also passed as a condition to the Expression.and calls below, gating the string field
        // and the keysym controls respectively.
        stringRadio = RadioComponent.create(selectedEntry.getMutableProperty(MacroEntry.KEYBOARD_MACRO_TYPE),
                KeyboardMacroType.STRING, editable);
        macroRadio = RadioComponent.create(selectedEntry.getMutableProperty(MacroEntry.KEYBOARD_MACRO_TYPE),
                KeyboardMacroType.KEYSYMS, editable);
        stringDefinition = TextField.create(selectedEntry.getMutableProperty(MacroEntry.MACRO_STRING),
                Expression.and(stringRadio, editable));

        addShortcutKeyDialogComponent = new AddShortcutKeyDialogComponent(bean,
                taskExecutors,
                modelMacroEntryList,
                selection,
                preferences,
                enabled);

        // Removes from the macro entry list with the same command class the key-map presentation
        // uses for mapped keys, gated by the plain enabled flag.
        deleteMacroEntryCommand = new DeleteVirtualKeyCommand(bean, modelMacroEntryList, selection, enabled);

        // Read from the selected entry, so this list value, and the keysym selection and commands
        // built on it, follow whichever macro entry is selected.
        macroXKeySymList = selectedEntry.getProperty(MacroEntry.MAPPED_KEYS);
        macroKeySymSelection = BasicListSelection.create(macroXKeySymList, true);
        macroKeySymListComponent = ListComponent.create(macroKeySymSelection, Expression.and(macroRadio, editable));
        // Delete, move up and move down act on the keysym list at its selected index and share one
        // condition: keysym radio set and editable.
        deleteMacroKeySym = new DeleteCommand(macroXKeySymList, macroKeySymSelection.getSelectedIndex(), Expression.and(macroRadio, editable));
        moveUpMacroKeySym = new ListMoveUpCommand(macroXKeySymList, macroKeySymSelection.getSelectedIndex(), Expression.and(macroRadio, editable));
        moveDownMacroKeySym = new ListMoveDownCommand(macroXKeySymList, macroKeySymSelection.getSelectedIndex(), Expression.and(macroRadio, editable));

        // The add dialog gets an indirect list wrapper over the keysym list value, a fresh keysym
        // holder and the same keysym-radio-and-editable condition.
        IndirectMutableList<XKeySym> xKeySymIndirectMutableList = IndirectMutableList.create(macroXKeySymList);
        addXKeySymDialog = new AddXKeySymDialogComponent(xKeySymIndirectMutableList,
                ValueHolder.create(XKeySym.class), null, taskExecutors, preferences, Expression.and(macroRadio, editable));

    }


    public RadioComponent getStringRadio() { return stringRadio;    }
    public RadioComponent getMacroRadio()  { return macroRadio;     }
    public TextField getStringDefinition() { return stringDefinition; }
    public ListComponent<MacroEntry> getMacroEntryList() { return macroEntryList; }

    public Value<MutableList<XKeySym>> getMacroXKeySymList() { return macroXKeySymList; }
    public ListComponent<XKeySym> getMacroKeySymListComponent() { return macroKeySymListComponent; }
    public ListSelection<XKeySym> getMacroKeySymSelection()   { return macroKeySymSelection; }

    public DialogComponent<AddShortcutKeyDialogPresentation> getAddShortcutKeyDialogComponent()
    {
        return addShortcutKeyDialogComponent;
    }

    public Command<Void> getDeleteMacroEntryCommand()
    {
        return deleteMacroEntryCommand;
    }

    public Command<Void> getDeleteMacroKeySym()
    {
        return deleteMacroKeySym;
    }

    public Command<Void> getMoveUpMacroKeySym()
    {
        return moveUpMacroKeySym;
    }

    public Command<Void> getMoveDownMacroKeySym()
    {
        return moveDownMacroKeySym;
    }

    /**
     * Declared to return ChooseXKeySymDialogComponent, so the AddXKeySymDialogComponent field must
     * be assignable to that type.
     */
    public ChooseXKeySymDialogComponent getAddXKeySymDialog()
    {
        return addXKeySymDialog;
    }

    /**
     * Removes the selected keysym, then leaves the selection on a neighbouring element when one
     * remains.
     */
    private static class DeleteCommand extends AbstractVoidCommand
    {
        private final Value<MutableList<XKeySym>> keySymList;
        private final MutableValue<Integer> selectedIndex;

        private DeleteCommand(final Value<MutableList<XKeySym>> keySymList, final MutableValue<Integer> selectedIndex, Value<Boolean> enabled)
        {
            // Disabled while no keysym is selected, so executeImpl can rely on a non-negative
            // index.
            super(Expression.and(enabled, Expression.notEqual(selectedIndex, Expression.constant(-1))));
            this.keySymList = keySymList;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void executeImpl()
        {
            int index = selectedIndex.getValue();
            // The new index is chosen from the size before removal: keep it when a later element
            // will slide into its place, else step back one. With size 3, deleting index 0 keeps
            // 0, now the old second element, and deleting index 2 moves to 1, the new last
            // element.
            selectedIndex.setValue(index + 1 < keySymList.getValue().size() ? index : index - 1);
            keySymList.getValue().remove(index);
            // After removal the index is clamped to the new last position. Deleting the only
            // element (size 1, index 0) sets -1 above, the list becomes empty, and both checks
            // leave -1, so nothing is selected.
            if(selectedIndex.getValue() >= keySymList.getValue().size())
            {
                selectedIndex.setValue(keySymList.getValue().size() - 1);
            }
            else if((selectedIndex.getValue() < 0) && (keySymList.getValue().size() > 0)) // Select the first element when the index fell below zero
            {
                selectedIndex.setValue(0);
            }

        }
    }
}
