/*
 * Binds the command list held in a bean's COMMANDS property to a three-column table and to new,
 * delete, move-up and move-down commands. The constructor wraps that property in one list, builds
 * a selection over it, and hands the same selection to the table and the commands, so all of them
 * share one selected index. New and delete change both the list and the selected index, while the
 * two move commands work from the selected index. Every command is gated on enabled and editable
 * both being true, and delete adds further conditions.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.CommandList;
import com.meldavex.rx.xmanager.model.client.CommandSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

import java.util.ArrayList;

/**
 * Presentation which represents a command list.
 */
public class CommandListPresentation<Type extends CommandList>
{
    private final Value<Boolean> showInteractiveCommands;

    private final Bean<ClientPanePreferences> preferences;
    private final IndirectMutableList<CommandSettings> commandList;
    private final ListSelection<CommandSettings> selection;

    private final TableComponent<CommandSettings> commandTable;
    private final Command<CommandSettings> newCommand;
    private final Command<CommandSettings> deleteCommand;
    private final Command<Void> moveUpCommand;
    private final Command<Void> moveDownCommand;

    /**
     * Creates a new CommandListPresentation.  This constructor also creates the new, delete, moveUp, and moveDown commands.
     *
     * @param bean The bean holding the list of commands to represent
     * @param showInteractiveCommands Whether we should show the interactive column
     * @param enabled Indicates whether the component is enabled
     * @param editable Indicates whether the list may be edited
     * @param preferences Prefs used to change between modes.
     */
    public CommandListPresentation(Bean<Type> bean, Value<Boolean> showInteractiveCommands,
                                   Value<Boolean> enabled, Value<Boolean> editable, Bean<ClientPanePreferences> preferences)
    {
        this.showInteractiveCommands = showInteractiveCommands;
        this.preferences = preferences;

        // Shared gate: it is passed to the table and to all four commands, so clearing either
        // enabled or editable turns them all off together.
        Value<Boolean> enableNewAndDelete = Expression.and(enabled, editable);

        // The columns are added in the order prompt, command, optional, and that order is the
        // order of the array handed to the table.
        ArrayList<PropertyColumn<CommandSettings>> columns = new ArrayList<PropertyColumn<CommandSettings>>();
        columns.add(PropertyColumn.create(CommandSettings.PROMPT, true));
        columns.add(PropertyColumn.create(CommandSettings.COMMAND, true));
        columns.add(PropertyColumn.create(CommandSettings.OPTIONAL, true));

        // The selection, the table and all four commands work on this single wrapper, so an edit
        // made through any of them is visible to the rest.
        this.commandList = IndirectMutableList.create(bean.getProperty(CommandList.COMMANDS));
        // Built before the table and the commands because each of them takes this selection, or
        // its selected index, as an argument.
        this.selection = BasicListSelection.create(this.commandList);
        this.commandTable = TableComponent.create(CommandSettings.class,
                                                  columns.toArray(new PropertyColumn[columns.size()]),
                                                  this.selection, enableNewAndDelete);

        // New only needs the shared gate, since it appends at the end and does not depend on the
        // selection.
        this.newCommand = new NewCommand(enableNewAndDelete);
        // Delete needs a selection and must leave at least one command in the list
        this.deleteCommand = new DeleteCommand(Expression.and(enableNewAndDelete, Expression.isNotNull(this.selection.getSelectedElement()),
            Expression.not(Expression.equal(Expression.lastIndex(this.commandList), Expression.constant(Integer.valueOf(0))))));
        // Both move commands get the selected index as a value rather than the selected element,
        // and use only the shared gate.
        this.moveUpCommand = new ListMoveUpCommand(this.commandList, this.selection.getSelectedIndex(), enableNewAndDelete);
        this.moveDownCommand = new ListMoveDownCommand(this.commandList, this.selection.getSelectedIndex(), enableNewAndDelete);
    }

    public Value<Boolean> getShowInteractiveCommands()
    {
        return showInteractiveCommands;
    }

    public Bean<ClientPanePreferences> getPreferences()
    {
        return preferences;
    }

    public IndirectMutableList<CommandSettings> getCommandList()
    {
        return commandList;
    }

    public TableComponent<CommandSettings> getCommandTable()
    {
        return commandTable;
    }

    public Command<CommandSettings> getNewCommand()
    {
        return newCommand;
    }

    public Command<CommandSettings> getDeleteCommand()
    {
        return deleteCommand;
    }

    public Command<Void> getMoveUpCommand()
    {
        return moveUpCommand;
    }

    public Command<Void> getMoveDownCommand()
    {
        return moveDownCommand;
    }

    /**
     * Creates the CommandSettings that should be added to the list in response to 'New' being selected.
     *
     * @return the default settings
     */
    protected CommandSettings createDefaultCommandSettings()
    {
        // Called once per execution of the new command, so each added row is a fresh instance;
        // subclasses override this to seed different defaults.
        return new CommandSettings("");
    }

    private class NewCommand extends AbstractResultCommand<CommandSettings>
    {
        private NewCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        public CommandSettings executeImpl()
        {
            CommandSettings result = createDefaultCommandSettings();

            // The element is added before the index is set, so the new last index already exists,
            // e.g. size 3 becomes 4 and index 3 is selected.
            commandList.add(result);
            selection.getSelectedIndex().setValue(commandList.size() - 1);

            return result;
        }
    }

    private class DeleteCommand extends AbstractResultCommand<CommandSettings>
    {
        private DeleteCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        public CommandSettings executeImpl()
        {
            // Reads the index before touching the list, because the selection is moved before the
            // element is removed.
            int i = selection.getSelectedIndex().getValue();
            // If the element is not last, the index stays put and will then point at the following
            // element; if it is last, the index steps back. Example with size 3: deleting 1 keeps
            // index 1, while deleting 2 selects 1, which is still valid after removal leaves size
            // 2.
            selection.getSelectedIndex().setValue(i + 1 < commandList.size() ? i : i - 1);
            return commandList.remove(i);
        }
    }
}
