/*
 * Builds the presentation for the model's list of color schemes. One list selection drives a combo
 * box, a detail editor for the chosen scheme, and commands to delete, move up, move down, clone
 * and import schemes. Several holders are created over that same selection, so the combo, the
 * detail view and the commands all follow the one selected scheme. An editable flag joins the
 * outer enabled value with the selected scheme's READONLY property, and a listener fills a warning
 * field whenever that flag is false. The toolbar's New slot opens the import dialog.
 */
package com.meldavex.rx.xmanager.present.color;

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
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.colorscheme.ReadOnlyColorSchemeCannotBeEditedError;
import com.meldavex.rx.xmanager.bind.presentation.BeanListCloneCommand;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.factory.ColorSchemeFactory;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ColorPresentation implements IStandardToolbarCommands
{
    private final Bean<ColorPreferences> preferences;
    private final UserPromptManager userPrompter;

    private final ListSelection<ColorScheme> selection;

    private final ComboComponent<ColorScheme> colorSchemesCombo;

    private final ColorSchemePresentation selectionPresentation;
    private final Command<Void> deleteCommand;
    private final Command<Void> upCommand;
    private final Command<Void> downCommand;
    private final Command<ColorScheme> cloneCommand;

    private final DialogComponent<ImportColorsPresentation> importDialog;
    private final TextField readOnlyDefinitionWarning;    
    private final BeanHolder<ColorScheme> colorSchemeBeanHolder;
    private final Value<Boolean> editable;


    public ColorPresentation(TaskExecutors executors, Bean<ColorSchemesModel> bean, Bean<ColorPreferences> preferences, UserPromptManager userPrompter, Value<Boolean> enabled)
    {
        this.preferences = preferences;
        this.userPrompter = userPrompter;

        final Value<MutableList<ColorScheme>> colorSchemeList = bean.getProperty(ColorSchemesModel.COLOR_SCHEME_LIST);
        selection = BasicListSelection.create(colorSchemeList, true);

        // The combo edits the selection's selected element and lists the selection's list, so
        // choosing in the combo moves the shared selection.
        colorSchemesCombo = ComboComponent.create(selection.getSelectedElement(), selection.getList(), enabled);

        // The detail editor gets its own holder over the selection and derives its editability
        // only from READONLY, not from enabled.
        selectionPresentation = new ColorSchemePresentation(BeanHolder.create(ColorScheme.class, selection), preferences);

        colorSchemeBeanHolder = BeanHolder.create(ColorScheme.class, selection);
        // True only when enabled is true and the selected scheme is not read-only. For example,
        // with enabled true and a read-only scheme, the result is false, which shows the warning
        // below.
        editable = Expression.and(enabled,
                Expression.not(colorSchemeBeanHolder.getProperty(ColorScheme.READONLY)));

        final Value<ColorSchemeFactory> factory = bean.getProperty(ColorSchemesModel.COLOR_SCHEME_FACTORY);
        // A mutable holder over the same selection, shared by the delete and clone commands so
        // both act on the scheme selected right now.
        final MutableBean<ColorScheme> selectedItem = MutableBeanHolder.create(ColorScheme.class, selection);
        final MutableValue<Integer> selectedIndex = selection.getSelectedIndex();
        // All four list commands share one list and the selected index, and are gated only by
        // enabled, not by the scheme being read-only.
        deleteCommand = BeanListTrashCommand.create(colorSchemeList, selectedItem, selectedIndex, enabled);
        upCommand = new ListMoveUpCommand(colorSchemeList, selectedIndex, enabled);
        downCommand = new ListMoveDownCommand(colorSchemeList, selectedIndex, enabled);
        // Clones are made with the factory held in the model's COLOR_SCHEME_FACTORY property.
        cloneCommand = new BeanListCloneCommand<ColorScheme>(factory, colorSchemeList, selectedItem, enabled);

        // The import dialog receives the selected element as a mutable value, tied to the same
        // selection as the combo.
        importDialog = new ImportColorsDialogComponent(executors, bean, selection.getSelectedElement(), preferences, enabled);
        // Starts as a text field over an empty String holder; the listener below supplies its
        // text.
        readOnlyDefinitionWarning = TextField.create(ValueHolder.create(String.class));
        
        final PropertyChangeListener editableValueChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Only an explicit false shows the read-only message; an unset (null) editable
                // value is treated like editable and clears the warning.
                if (editable != null && editable.getValue() != null && (!editable.getValue()))
                {
                    readOnlyDefinitionWarning.setValue(new ReadOnlyColorSchemeCannotBeEditedError().getMessage());
                }
                else
                {
                    readOnlyDefinitionWarning.setValue("");
                }

            }
        };
        // The listener is registered first and then called once by hand, so the warning matches
        // the first selection before any change event arrives; the listener never reads its event,
        // so null is fine.
        editable.addValueChangeListener(editableValueChangeListener);
        editableValueChangeListener.propertyChange(null);
    }

    public UserPromptManager getUserPromptManager()
    {
        return userPrompter;
    }

    public Bean<ColorPreferences> getPreferences()
    {
        return preferences;
    }

    public ComboComponent<ColorScheme> getColorSchemesCombo()
    {
        return colorSchemesCombo;
    }

    public ObservableList<ColorScheme> getList()
    {
        return selection.getList();
    }

    public MutableValue<Integer> getSelectionIndex()
    {
        return selection.getSelectedIndex();
    }

    public ListSelection<ColorScheme> getSelection()
    {
        return selection;
    }

    public ColorSchemePresentation getSelectionPresentation()
    {
        return selectionPresentation;
    }

    public TextField getReadOnlyDefinitionWarning()
    {
        return readOnlyDefinitionWarning;
    }

    public DialogComponent<ImportColorsPresentation> getImportDialog()
    {
        return importDialog;
    }

    public Command<ImportColorsPresentation> getImportCommand()
    {
        // The import command is the open command of the import dialog component.
        return importDialog.getOpenCommand();        
    }

    /*
     * Required by IStandardToolbarCommands.
     */
    @Override
    public Command<?> getNewCommand()
    {
        // The toolbar's New action opens the import dialog rather than adding a blank scheme.
        return getImportCommand();
    }

    @Override
    public Command<Void> getDeleteCommand()
    {
        return deleteCommand;
    }

    @Override
    public Command<Void> getUpCommand()
    {
        return upCommand;
    }

    @Override
    public Command<Void> getDownCommand()
    {
        return downCommand;
    }

    /*
     * End of interface IStandardToolbarCommands.
     */

    
    public Command<ColorScheme> getCloneCommand()
    {
        return cloneCommand;
    }
}
