/*
 * Builds the editor for a single color scheme. It offers a name field, a table of the scheme's
 * color entries with a selection kept by name, a detail presentation for the selected entry, and
 * commands to add and remove entries. Everything reads the scheme through the given bean. The
 * table's list wraps the COLORS value rather than one fixed list object. Editing follows the
 * scheme's READONLY property alone. The add and delete commands also require a color list to
 * exist, and delete requires a selected row.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.color.ColorEntry;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;
import com.meldavex.rx.xmanager.present.NameFactory;
import com.meldavex.rx.xmanager.view.color.ColorEntryRowFactory;

public class ColorSchemePresentation
{
    private final Bean<ColorPreferences> preferences;
    private final Value<Boolean> editable;
    private final TextField nameField;

    private final ListSelection<ColorEntry> colorSelection;
    private final ColorEntryPresentation selectionPresentation;

    private final TableComponent<ColorEntry> colorTable;

    private final Command<ColorEntry> addColorCommand;
    private final Command<Void> deleteColorCommand;

    public ColorSchemePresentation(Bean<ColorScheme> colorScheme, Bean<ColorPreferences> preferences)
    {
        this.preferences = preferences;
        final Value<Boolean> readOnly = colorScheme.getProperty(ColorScheme.READONLY);
        final Value<MutableList<ColorEntry>> colors = colorScheme.getProperty(ColorScheme.COLORS);
        // Wraps the COLORS value itself rather than the list it holds at this moment, so the
        // selection and table are built once over that value.
        final ObservableList<ColorEntry> colorsList = IndirectMutableList.create(colors);

        editable = Expression.not(readOnly);
        // The name field is tied to both the scheme being present and the editable flag.
        nameField = TextField.create(colorScheme.getMutableProperty(ColorScheme.NAME), Expression.isNotNull(colorScheme), editable);
        // Keeps the same named color selected when the list contents are replaced.
        colorSelection = ColorEntryListSelection.create(colorsList);
        selectionPresentation = new ColorEntryPresentation(BeanHolder.create(ColorEntry.class, colorSelection), editable);
        // The table is always enabled (Expression.TRUE) so rows can be browsed, and the row
        // factory receives editable to decide whether cells can be changed.
        colorTable = TableComponent.create(ColorEntryRowFactory.COLUMNS,
                new ColorEntryRowFactory(editable), colorSelection, Expression.TRUE);

        // Both commands share the table's selected index, so adding selects the new row and
        // deleting acts on the highlighted row.
        addColorCommand = new AddColorCommand(colors, colorSelection.getSelectedIndex(), editable);
        deleteColorCommand = new DeleteColorCommand(colors, colorSelection.getSelectedIndex(), editable);
    }

    public Bean<ColorPreferences> getPreferences()
    {
        return preferences;
    }

    public Value<Boolean> getEditable()
    {
        return editable;
    }

    public TextField getNameField()
    {
        return nameField;
    }

    public TableComponent<ColorEntry> getColorTable()
    {
        return colorTable;
    }

    public ColorEntryPresentation getSelectionPresentation()
    {
        return selectionPresentation;
    }

    public Command<ColorEntry> getAddColorCommand()
    {
        return addColorCommand;
    }

    public Command<Void> getDeleteColorCommand()
    {
        return deleteColorCommand;
    }

    private static class AddColorCommand extends AbstractResultCommand<ColorEntry>
    {
        private final Value<MutableList<ColorEntry>> list;
        private final MutableValue<Integer> selectedIndex;

        private AddColorCommand(Value<MutableList<ColorEntry>> list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled)
        {
            // Runs only while enabled is true and a color list exists, so executeImpl always finds
            // a non-null list.
            super(Expression.and(enabled, Expression.isNotNull(list)));

            this.list = list;
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected ColorEntry executeImpl()
        {
            MutableList<ColorEntry> colors = list.getValue();
            // The new entry's own default name is the base, which NameFactory makes unique against
            // the existing entries; the inspector casts each element to ColorEntry to read its
            // name.
            ColorEntry color = new ColorEntry();
            color.setName(NameFactory.uniqueNameFromBasename(colors, new NameFactory.NameInspector()
            {
                @Override
                public String getName(Object nameable)
                {
                    return ((ColorEntry) nameable).getName();
                }
            }, color.getName(), 0));
            // Appends, then selects the new last row: with three entries before, the new one lands
            // at index 3 and the selected index becomes 3.
            colors.add(color);
            selectedIndex.setValue(colors.size() - 1);
            return color;
        }
    }
    private static class DeleteColorCommand extends AbstractVoidCommand
    {
        private final Value<MutableList<ColorEntry>> list;
        private final MutableValue<Integer> selectedIndex;

        private DeleteColorCommand(Value<MutableList<ColorEntry>> list, MutableValue<Integer> selectedIndex, Value<Boolean> enabled)
        {
            // Needs a list and a selected row; the selection index −1 means no row is selected,
            // which keeps the command disabled.
            super(Expression.and(enabled, Expression.isNotNull(list), Expression.notEqual(selectedIndex, Expression.constant(-1))));

            this.list = list;
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected void executeImpl()
        {
            MutableList<ColorEntry> colors = list.getValue();
            // Removes by the selected position; the selected index is not reset here, so the
            // selection decides what is selected afterwards.
            int index = selectedIndex.getValue();
            colors.remove(index);
        }
    }
}
