/*
 * Builds the presentation state for editing a keyboard map's mapped keys: a table over the
 * entries, add and delete actions, four keysym editors with their chooser dialogs, and a
 * fixed-keycode checkbox with its number field. The keysym editors, the checkbox and the keycode
 * field all bind properties of one bean that follows the table's selection, so picking a row
 * retargets them together. Enablement comes from two flags: the caller's enabled value, and a
 * derived editable value that also requires the map not to be read-only. The constructor does all
 * the wiring, and the getters hand the finished components to a view.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.keyboardmap.EditingShiftedAltGrXKeysymMsg;
import com.meldavex.rx.messages.keyboardmap.EditingShiftedXKeysymMsg;
import com.meldavex.rx.messages.keyboardmap.EditingUnshiftedAltGrXKeysymMsg;
import com.meldavex.rx.messages.keyboardmap.EditingUnshiftedXKeysymMsg;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.XKeySym;

public class MapKeyPresentation
{
    private final TableComponent<MappedKeyEntry> table;
    private final ListSelection<MappedKeyEntry> selection;
    private final Command<Void> deleteVirtualKeyCommand;
    private final DialogComponent<AddVirtualKeyDialogPresentation> addVirtualKeyDialogComponent;

    private final TextLabel mapKeyTextLabel;
    private final EditableComponent<XKeySym> unshiftedXKeySym;
    private final ChooseXKeySymDialogComponent unshiftedDialog;
    private final EditableComponent<XKeySym> shiftedXKeySym;
    private final ChooseXKeySymDialogComponent shiftedDialog;
    private final EditableComponent<XKeySym> unshiftedAltGrXKeySym;
    private final ChooseXKeySymDialogComponent unshiftedAltGrDialog;
    private final EditableComponent<XKeySym> shiftedAltGrXKeySym;
    private final ChooseXKeySymDialogComponent shiftedAltGrDialog;

    private final CheckComponent fixedKeycodeCheckBox;
    private final NumericField fixedKeycodeField;

    private final Bean<KeyboardMapsPreferences> preferences;

    /**
     * The model's list of mapped key entries; the selection, the add dialog and the delete command
     * are all given this same list value.
     */
    private final Value<MutableList<MappedKeyEntry>> mappedKeyList;

    public MapKeyPresentation(final TaskExecutors executors,
            Bean<KeyboardMap> bean,
            final Value<Boolean> enabled,
            Bean<KeyboardMapsPreferences> preferences)
    {
        // True only while the caller's flag is true and the map's READONLY property is false; it
        // gates every action that changes the map, while the table gets the plain enabled flag and
        // so stays enabled for a read-only map.
        Value<Boolean> editable = Expression.and(enabled, Expression.not(bean.getProperty(KeyboardMap.READONLY)));
        this.mappedKeyList = bean.getProperty(KeyboardMap.MAPPED_KEYS);
        this.preferences = preferences;
        // This one selection feeds the table, the key label, the add and delete actions and the
        // bean that the editors below bind to.
        this.selection = BasicListSelection.create(mappedKeyList, true);
        table = TableComponent.create(MappedKeyEntry.class,
                new PropertyColumn[]{PropertyColumn.create(MappedKeyEntry.KEY, false),
                PropertyColumn.create(MappedKeyEntry.X_KEY_SYMS, false)},
                selection,
                enabled);

        // The label text is the selected entry's key as a string, or null when nothing is
        // selected; the four keysym dialogs below receive this label when building their messages.
        mapKeyTextLabel = TextLabel.create(MappedKeyEntryString.create(selection));
        deleteVirtualKeyCommand = new DeleteVirtualKeyCommand(bean, mappedKeyList, selection, editable);
        addVirtualKeyDialogComponent = new AddMappedKeyEntryDialogComponent(bean, executors, mappedKeyList, selection, preferences, editable);

        // Wraps whichever entry is selected; each getMutableProperty call below returns a value
        // bound to that entry's property, so edits land on the selected row.
        Bean<MappedKeyEntry> selectionBean = BeanHolder.create(MappedKeyEntry.class, selection);
        // Each of the four keysym editors is enabled only while a row is selected and the pane is
        // enabled, and takes editable as its separate write flag; they differ only in the entry
        // property they bind.
        unshiftedXKeySym = new EditableComponent<XKeySym>(selectionBean.<XKeySym>getMutableProperty(MappedKeyEntry.UNSHIFTED_X_KEY_SYM),
                Expression.and(Expression.isNotNull(selection), enabled), editable);
        shiftedXKeySym = new EditableComponent<XKeySym>(selectionBean.<XKeySym>getMutableProperty(MappedKeyEntry.SHIFTED_X_KEY_SYM),
                Expression.and(Expression.isNotNull(selection), enabled), editable);
        unshiftedAltGrXKeySym = new EditableComponent<XKeySym>(selectionBean.<XKeySym>getMutableProperty(MappedKeyEntry.UNSHIFTED_ALT_GR_X_KEY_SYM),
                Expression.and(Expression.isNotNull(selection), enabled), editable);
        shiftedAltGrXKeySym = new EditableComponent<XKeySym>(selectionBean.<XKeySym>getMutableProperty(MappedKeyEntry.SHIFTED_ALT_GR_X_KEY_SYM),
                Expression.and(Expression.isNotNull(selection), enabled), editable);

        // Each dialog edits through its matching editor component and gets a message naming which
        // of the four keysym slots is being edited for the labelled key.
        unshiftedDialog = new ChooseXKeySymDialogComponent(unshiftedXKeySym,
                new EditingUnshiftedXKeysymMsg(mapKeyTextLabel), executors, preferences, editable);
        shiftedDialog = new ChooseXKeySymDialogComponent(shiftedXKeySym,
                new EditingShiftedXKeysymMsg(mapKeyTextLabel), executors, preferences, editable);
        unshiftedAltGrDialog = new ChooseXKeySymDialogComponent(unshiftedAltGrXKeySym,
                new EditingUnshiftedAltGrXKeysymMsg(mapKeyTextLabel), executors, preferences, editable);
        shiftedAltGrDialog = new ChooseXKeySymDialogComponent(shiftedAltGrXKeySym,
                new EditingShiftedAltGrXKeysymMsg(mapKeyTextLabel), executors, preferences, editable);

        // The checkbox value doubles as a condition: the keycode field below can be changed only
        // while the map is editable and this flag is true for the selected entry.
        MutableValue<Boolean> fixedDisplayNumberEnabled = selectionBean.getMutableProperty(MappedKeyEntry.FIXED_KEYCODE_ENABLED);
        fixedKeycodeCheckBox = CheckComponent.create(fixedDisplayNumberEnabled, editable);
        fixedKeycodeField = NumericField.create(selectionBean.getMutableProperty(MappedKeyEntry.KEYCODE), 255, Expression.and(editable, fixedDisplayNumberEnabled));

    }

    public Value<MutableList<MappedKeyEntry>> getMappedKeyList() { return mappedKeyList; }

    public Bean<KeyboardMapsPreferences> getPreferences()
    {
        return preferences;
    }

    public TableComponent<MappedKeyEntry> getTable()
    {
        return table;
    }

    public ListSelection<MappedKeyEntry> getSelection()
    {
        return selection;
    }

    public Command<Void> getDeleteVirtualKeyCommand()
    {
        return deleteVirtualKeyCommand;
    }

    /**
     * Exposes the add dialog's own open command, so opening that dialog is the add action.
     */
    public Command<AddVirtualKeyDialogPresentation> getAddVirtualKeyCommand()
    {
        return addVirtualKeyDialogComponent.getOpenCommand();
    }

    public DialogComponent<AddVirtualKeyDialogPresentation> getAddVirtualKeyDialogComponent()
    {
        return addVirtualKeyDialogComponent;
    }

    public TextLabel getMapKeyTextLabel()
    {
        return mapKeyTextLabel;
    }

    public EditableComponent<XKeySym> getUnshiftedXKeySym()
    {
        return unshiftedXKeySym;
    }

    public EditableComponent<XKeySym> getShiftedXKeySym()
    {
        return shiftedXKeySym;
    }

    public EditableComponent<XKeySym> getUnshiftedAltGrXKeySym()
    {
        return unshiftedAltGrXKeySym;
    }

    public EditableComponent<XKeySym> getShiftedAltGrXKeySym()
    {
        return shiftedAltGrXKeySym;
    }

    public ChooseXKeySymDialogComponent getUnshiftedDialog()
    {
        return unshiftedDialog;
    }

    public ChooseXKeySymDialogComponent getShiftedDialog()
    {
        return shiftedDialog;
    }

    public ChooseXKeySymDialogComponent getUnshiftedAltGrDialog()
    {
        return unshiftedAltGrDialog;
    }

    public ChooseXKeySymDialogComponent getShiftedAltGrDialog()
    {
        return shiftedAltGrDialog;
    }

    public CheckComponent getFixedKeycodeCheckBox() { return fixedKeycodeCheckBox; }
    public NumericField getFixedKeycodeField() { return fixedKeycodeField; }
}
