package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserPasswordSettings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.UserAlreadyExistsError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

/**
 * Decorates a collection of users and checks for safety of changes before they're submitted.  Also takes care of perform some of the cleanup
 * operations that are necessary to complete when a user is deleted.
 */
class ValidatingUserCollection extends ValidatingCollection<UserSettings> implements UserCollection
{
    private final UserCollection collection;

    ValidatingUserCollection(UserCollection collection, JAXBContext context)
    {
        super(collection, context);

        this.collection = collection;
    }

    /**
     * Returns the UUID associated with the given user.
     *
     * @param name Name of user to get UUID of.
     * @return UUID associated with given user.
     * @throws CollectionException If a configuration error has occurred.
     */
    @Override
    public UUID getUserId(String name) throws CollectionException
    {
        return collection.getUserId(name);
    }

    /**
     * Checks the collection and the transaction for proposed adds that would create a unique name clash, and cancels the transaction if a name conflict is found.
     *
     * @param change      Change to validate.
     * @param transaction Transaction that is being submitted.
     * @throws RXException If a name conflict is found.
     */
    @Override
    public void validateChange(@NotNull RepositoryChange<UserSettings> change, RepositoryTransaction transaction)
            throws RXException {
        super.validateChange(change, transaction);

        boolean errorOccurred = false;

        // Create list that has all the changes from the current transaction combined with the single change being validated.
        List<RepositoryChange<UserSettings>> changes = new ArrayList<>();
        Collection<RepositoryChange<UserSettings>> transactionChanges = transaction.getChanges(UserSettings.class);
        changes.addAll(transactionChanges);
        // The change being validated goes last, after those already in the transaction, so the
        // replay below follows submission order.
        changes.add(change);

        // Maps to keep track of the local state of the names and IDs as changes that are made are iterated over.
        Map<String, UUID> takenVals = new HashMap<>(changes.size());
        Map<String, UUID> freedVals = new HashMap<>(changes.size());

        // Keep track of the UUIDs and names that are taken and freed as the list of changes are iterated over.
        for (Iterator<RepositoryChange<UserSettings>> changeIterator = changes.iterator(); changeIterator.hasNext() && !errorOccurred; ) {
            RepositoryChange<UserSettings> currChange = changeIterator.next();

            try {
                if (currChange.isAdd()) {
                    String newName = currChange.getNewObject().getElement().getName().toLowerCase(Locale.getDefault());
                    // If the name is being taken by someone else (in the local maps or in the database), then the
                    // transaction needs to be cancelled.
                    if ((takenVals.containsKey(newName)) || ((getUserId(newName) != null) && !freedVals.containsKey(newName))) {
                        errorOccurred = true;
                    }

                    takenVals.put(newName, currChange.getNewObject().getId());
                } else if (currChange.isUpdate()) {
                    String oldName = currChange.getOldObject().getElement().getName().toLowerCase(Locale.getDefault());
                    String newName = currChange.getNewObject().getElement().getName().toLowerCase(Locale.getDefault());

                    // A rename that differs only in case compares equal after folding, so it
                    // neither frees nor takes a name.
                    if (!oldName.equals(newName)) {
                        // If the name is being taken by someone else (in the local maps or in the database), then the
                        // transaction needs to be cancelled.
                        if ((takenVals.containsKey(newName)) || ((getUserId(newName) != null) && !freedVals.containsKey(newName))) {
                            errorOccurred = true;
                        }

                        takenVals.put(newName, currChange.getNewObject().getId());
                        freedVals.put(oldName, currChange.getOldObject().getId());
                    }
                } else if (currChange.isRemove()) {
                    String oldName = currChange.getOldObject().getElement().getName().toLowerCase(Locale.getDefault());

                    // Only add it to the list of IDs that have been freed if it is currently being used by someone.
                    // (If it's being used by someone, then getUserId() will be non-null.)
                    if (getUserId(oldName) != null) {
                        freedVals.put(oldName, currChange.getOldObject().getId());
                    }

                    // Remove from the list of IDs that have been used.  (This won't impact the database or the
                    // name maps, so only the local maps need to be updated.
                    takenVals.remove(oldName);
                }
            } catch (CollectionException ignore) {
                // A lookup failure is treated like a clash and reported as a duplicate user.
                errorOccurred = true;
            }

            if (errorOccurred) {
                throw new RXException(new UserAlreadyExistsError(currChange.getNewObject().getElement().getName()));
            }
        }

        // If a user is being deleted, delete the user's password as well.
        if (change.isRemove()) {
            UUID userPasswordId = change.getOldObject().getElement().getUserPasswordId();

            // If the user does not have a password, userPasswordId will be null.
            if (userPasswordId != null) {
                // The current transaction is modified to remove the user password as the system.
                transaction.removeAsSystem(UserPasswordSettings.class, userPasswordId);
            }
        }
    }

    @Override
    public String toString()
    {
        return collection.toString();
    }
}
