/*
 * Backs a dialog that picks users from a candidate list and merges the picked ones into an
 * allowed-users list in name order. The constructor builds the candidate list by chaining filtered
 * and sorted views of the full user list. It shares one Swing selection model between the view and
 * the OK command. OK reads the selected indices against the candidate list, sorts the chosen
 * references by name, inserts them into the allowed list and then runs the close command. The
 * candidate view is filtered by an AvailableUsersFilter built on the same allowed list that OK
 * edits.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.sorted.SortedBeanList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.bind.presentation.ListSelectionModelEmpty;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Used to select a set of users to add to allowed users list in syncable session editors.
 */
public class AddAllowedUsersPresentation
        extends AbstractDialogPresentation
{
    private final Bean<SessionStatusPreferences> preferences;

    private final ObservableList<ModelReference<UserDefinition>> availableUsers;

    private final ListSelectionModel availableUsersSelection;

    private final Component<ObservableList<ModelReference<UserDefinition>>> availableUsersComponent;

    private final Command<Void> okCommand;

    private final Command<Void> cancelCommand;

    public AddAllowedUsersPresentation(
            MutableList<ModelReference<UserDefinition>> allowedUsers,
            Bean<SessionStatusPreferences> preferences,
            Value<ModelReference<UserDefinition>> owner,
            ObservableList<ModelReference<UserDefinition>> userRefList,
            Command<Void> closeCommand)
    {
        super(new NullUserPromptManager());

        this.preferences = preferences;

        // The parameter is reassigned step by step: first wrapped with a NonOwnerFilter built on
        // the owner value, then sorted by ModelReferenceNameComparator, then filtered against the
        // allowed list. The result, availableUsers, is the list that OK's selection indices point
        // into.
        userRefList = BasicFilteredList.create(userRefList, new NonOwnerFilter(owner));
        userRefList = SortedBeanList.create(userRefList, new ModelReferenceNameComparator());
        availableUsers = BasicFilteredList.create(userRefList, new AvailableUsersFilter(allowedUsers));

        // One selection model is handed out by getAvailableUsersSelection and also given to
        // OkCommand, so the view's selection drives both OK's enabled state and what it adds.
        availableUsersSelection = new DefaultListSelectionModel();

        availableUsersComponent =
            new Component<>(
                ValueHolder.create(availableUsers),
                Expression.TRUE);

        okCommand = new OkCommand(
            allowedUsers,
            availableUsers,
            availableUsersSelection,
            closeCommand);

        // Cancel is the close command itself, so closing through getCloseCommand leaves
        // allowedUsers unchanged.
        cancelCommand = closeCommand;
    }

    public Bean<SessionStatusPreferences> getPreferences()
    {
        return preferences;
    }

    public ObservableList<ModelReference<UserDefinition>> getAvailableUsers()
    {
        return availableUsers;
    }

    public ListSelectionModel getAvailableUsersSelection()
    {
        return availableUsersSelection;
    }

    public Component<ObservableList<ModelReference<UserDefinition>>> getAvailableUsersComponent()
    {
        return availableUsersComponent;
    }

    public Command<Void> getOkCommand()
    {
        return okCommand;
    }

    @Override
    public Command<?> getCloseCommand()
    {
        return cancelCommand;
    }

    /**
     * Copies the selected candidates into the allowed list with a sorted merge, then closes the
     * dialog.
     */
    private static class OkCommand
            extends AbstractVoidCommand
    {
        private final MutableList<ModelReference<UserDefinition>> allowedUserList;

        private final ObservableList<ModelReference<UserDefinition>> availableUserList;

        private final ListSelectionModel availableUserSelection;

        private final Command<Void> closeCommand;

        private OkCommand(
            MutableList<ModelReference<UserDefinition>> allowedUserList,
            ObservableList<ModelReference<UserDefinition>> availableUserList,
            ListSelectionModel availableUserSelection,
            Command<Void> closeCommand)
        {
            // The command is enabled by negating a ListSelectionModelEmpty expression on the
            // shared selection model, so OK follows whether any candidate is selected.
            super(Expression.not(new ListSelectionModelEmpty(availableUserSelection)));

            this.allowedUserList = allowedUserList;
            this.availableUserList = availableUserList;
            this.availableUserSelection = availableUserSelection;
            this.closeCommand = closeCommand;
        }

        @Override
        protected void executeImpl()
        {
            // Selected references are copied out before the allowed list is touched. Every insert
            // below notifies AvailableUsersFilter's listener, which rebuilds the filter over the
            // list these indices point into.
            List<ModelReference<UserDefinition>> refs = new ArrayList<>();

            // Scanning only from the lowest to the highest selected index covers every interval of
            // a multi-interval selection. With nothing selected both bounds are -1, Swing's
            // isSelectedIndex(-1) is false, and refs stays empty.
            int initialMinIndex = availableUserSelection.getMinSelectionIndex();
            int initialMaxIndex = availableUserSelection.getMaxSelectionIndex();

            for (int i = initialMinIndex; i <= initialMaxIndex; i++)
            {
                if (availableUserSelection.isSelectedIndex(i))
                {
                    refs.add(availableUserList.get(i));
                }
            }

            Comparator<ModelReference<UserDefinition>> nameComparator =
                new ModelReferenceNameComparator<UserDefinition>();

            // Sorting the picks with the same comparator the merge uses is what lets a single
            // forward pass place them.
            Collections.sort(refs, nameComparator);

            // This is a two-pointer merge: destIndex walks the allowed list and sourceIndex walks
            // the sorted picks. It keeps the allowed list in name order only if that list already
            // was in order. Example with allowed [Bob, Dan] and picks [Amy, Cal, Eve]: Amy < Bob
            // is inserted at 0; Cal is not below Bob, so it moves on; Cal < Dan is inserted at 2;
            // Eve is not below Dan; at destIndex 4 the list is exhausted, so Eve is appended,
            // giving [Amy, Bob, Cal, Dan, Eve].
            int destIndex = 0;

            for (int sourceIndex = 0; sourceIndex < refs.size();)
            {
                if (destIndex < allowedUserList.size())
                {
                    // A pick that compares equal to an existing name is not inserted here, so it
                    // lands after entries with the same name.
                    if (nameComparator.compare(
                        refs.get(sourceIndex),
                        allowedUserList.get(destIndex)) < 0)
                    {
                        // Inserting shifts the existing element to destIndex + 1. The
                        // unconditional increment below lands on it again, so the next pick is
                        // compared against the same element.
                        allowedUserList.add(destIndex, refs.get(sourceIndex));
                        sourceIndex++;
                    }
                }
                else
                {
                    // Once the allowed list is exhausted, each remaining pick sorts at or after
                    // everything in it and is appended.
                    allowedUserList.add(refs.get(sourceIndex));
                    sourceIndex++;
                }

                destIndex++;
            }

            // The dialog closes only after every pick has been inserted.
            closeCommand.execute();
        }
    }
}
