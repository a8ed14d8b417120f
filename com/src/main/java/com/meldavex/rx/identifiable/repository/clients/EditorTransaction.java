package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryObjectCommand;
import com.meldavex.rx.identifiable.repository.event.ObjectAddedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectChangedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectRemovedEvent;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Groups a series of repository commands together into a single transaction.
 * <p>
 * A transaction starts in the {@link State#PENDING} state.  If processed successfully, it moves into
 * the {@link State#COMMITTED} state.  If processing has failed, the transaction moves into {@link State#ROLLED_BACK}.
 */
public class EditorTransaction {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Provides a mechanism for generating unique monotonically increasing transaction ids.
     */
    @NotNull
    private static final AtomicInteger nextTransactionId = new AtomicInteger(1);

    /**
     * Defines the base states for a transaction.
     */
    public enum State {

        /**
         * Indicates that the transaction has not yet been processed.
         */
        PENDING,

        /**
         * Indicates that the transaction has been successfully processed.
         */
        COMMITTED,

        /**
         * Indicates that the transaction has either failed or been undone.
         */
        ROLLED_BACK
    }

    /**
     * The constructor copies into this list, so later changes to the caller's collection do not
     * affect the transaction.
     */
    private final List<RepositoryCommand> commands = new ArrayList<RepositoryCommand>();

    private final int transactionId;
    private State state;

    /**
     * Constructor plus command list.  Creates a new transaction with the specified set of commands already
     * in place.  The transaction will still be in the {@link State#PENDING} state until the {@link #setState}
     * method is called with either {@link State#COMMITTED} or {@link State#ROLLED_BACK}.
     *
     * @param commands the commands for the transaction
     */
    public EditorTransaction(Collection<? extends RepositoryCommand> commands) {
        this.commands.addAll(commands);
        // Ids start at 1 and are shared across all transactions in the process. Here they appear
        // only in toString().
        transactionId = nextTransactionId.getAndIncrement();
        state = State.PENDING;
    }

    /**
     * Returns the set of commands in the transaction.
     *
     * @return the collection of commands
     */
    public Collection<RepositoryCommand> getCommands() {
        // This returns the internal list, not a copy. Caller edits change what getCommand() and
        // addRollbackEvents() see.
        return commands;
    }

    /**
     * Returns the command that affects the object with the specified id, if one exists.
     *
     * @param id the object id to search for
     * @return the command if one exists, {@code null} otherwise
     */
    @Nullable
    public RepositoryObjectCommand getCommand(UUID id) {
        // Linear scan where the first match wins. If several commands target one id, only the
        // earliest is returned. Commands that are not object commands are skipped.
        for (RepositoryCommand command : commands) {
            if (command instanceof RepositoryObjectCommand) {
                RepositoryObjectCommand objectCommand = (RepositoryObjectCommand)command;
                if (objectCommand.getId().equals(id)) {
                    return objectCommand;
                }
            }
        }

        return null;
    }

    /**
     * Returns the state of the transaction.  See {@link EditorTransaction.State} for the list
     * of valid states.
     *
     * @return the state
     */
    public State getState() {
        return state;
    }

    /**
     * Updates the state of the transaction to the one specified.
     *
     * @param state the new state
     */
    public void setState(State state) {
        // Only a return to PENDING is rejected. COMMITTED can still move to ROLLED_BACK, and a
        // null state is stored as is.
        if (state == State.PENDING) {
            throw new IllegalArgumentException("Cannot reset state back to pending");
        }
        this.state = state;
    }

    /**
     * Determines if any of the given repository events conflict with this transaction.  Conflicts are
     * defined as events that have affected an object that this transaction is editing,
     * where the editor command would have been based on out-of-date data.
     *
     * @param transactions the events to check against
     * @return {@code true} if at least one event is in conflict, {@code false} if none of the events
     *         represent a conflict
     */
    public boolean isConflict(Collection<RepositoryEvent> transactions) {
        // Despite its name, the parameter holds events. An empty collection yields false.
        for (RepositoryEvent event : transactions) {

            /*
             * Ignore self-induced events
             */
            if (!event.isSelfInduced()) {
                RepositoryObjectCommand command = getCommand(event.getId());
                // Only a version-dependent command on the same id counts. Adds and removes of an
                // object that an event touched never conflict.
                if (command != null && isCommandVersionDependant(command)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Updates {@code eventsById} with rollback events, where possible.  Note that some types of commands
     * lack sufficient information to generate a meaningful rollback event.  When this occurs, the event
     * isn't added to the {@code eventsById}.

     * @param eventsById the rollback events, keyed by object id
     * @param objectsInRepository the objects that exist in the repository.  Used to look up the "before"
     *                            object when generating rollback events.
     */
    public void addRollbackEvents(Map<UUID, RepositoryEvent> eventsById, Map<UUID, Identifiable> objectsInRepository) {
        for (RepositoryCommand command : getCommands()) {
            if (command instanceof RepositoryObjectCommand) {
                RepositoryObjectCommand objectCommand = (RepositoryObjectCommand)command;

                // An id already in the map is left alone. Across calls and within this
                // transaction, the first rollback event per id is kept and later ones are skipped.
                if (!eventsById.containsKey(objectCommand.getId())) {
                    RepositoryEvent event = null;
                    if (command instanceof AddObjectCommand) {
                        // The rollback for an addition is a removed event
                        event = new ObjectRemovedEvent(((AddObjectCommand)command).getObject(), false);
                    } else if (command instanceof ChangeObjectCommand) {
                        // The rollback for a change is to send back the original object.
                        Identifiable object = objectsInRepository.get(objectCommand.getId());
                        // Without the pre-change object there is nothing to restore, so no event
                        // is added.
                        if (object != null) {
                            event = new ObjectChangedEvent(object, false);
                        } else {
                            // No object in repository for change command.
                            logger.error("Unexpected rollback command: " + command);
                        }
                    } else if (command instanceof RemoveObjectCommand) {
                        // The rollback for a removal is an added event for the object still in the repository.
                        // If the object is not there, no rollback event can be generated.
                        Identifiable object = objectsInRepository.get(objectCommand.getId());
                        if (object != null) {
                            event = new ObjectAddedEvent(object, false);
                        } else {
                            // No object in repository for remove command.
                            logger.error("Unexpected rollback command: " + command);
                        }
                    }

                    // Commands of any other type leave event null and contribute nothing.
                    if (event != null) {
                        eventsById.put(event.getId(), event);
                    }
                }
            }
        }
    }

    /**
     * Returns a debug view of the object.
     *
     * @return a debug string of the object
     */
    @Override
    public String toString() {
        return "EditorTransaction[" + transactionId + ", " + commands + ']';
    }

    /**
     * Returns {@code true} if the specified command is version-dependant, i.e. it can only succeed if the
     * target object has a specific version.
     *
     * @param command the command to test
     * @return {@code true} if the command can only succeed if the target has a specific version, {@code false} if
     *         the command can succeed if the target object is an earlier, later, or equal version.
     */
    private boolean isCommandVersionDependant(RepositoryCommand command) {
        // Commands are unconditional, except for:
        //      - Changing an object when that object has a version
        if (command instanceof ChangeObjectCommand) {
            ChangeObjectCommand changeCommand = (ChangeObjectCommand)command;
            // The decision rests on the new object in the command, not on the copy held in the
            // repository.
            if (changeCommand.getObject() instanceof Versioned) {
                return true;
            }
        }

        return false;
    }
}
