package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.TimeStamped;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.ConcurrentRepositoryChangeError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Buffers add, update and remove calls as at most one pending change per id. Reads through this
 * transaction see the pending state before falling back to stored data. Nothing reaches the
 * collections until commit.
 */
public final class RepositoryTransaction {

    private static final Logger logger = LogManager.getLogger();

    private final RepositorySession session;
    @NotNull
    private final List<RepositoryChange> changes = new ArrayList<>();

    public RepositoryTransaction(RepositorySession session) {
        this.session = session;
    }

    public RepositorySession getSession() {
        return session;
    }

    @NotNull
    public Collection<RepositoryChange> getChanges() {
        return Collections.unmodifiableCollection(changes);
    }

    /**
     * Never returns null: with no matching change it returns an empty list. The list is allocated
     * only on the first match.
     */
    @Nullable
    public <Type extends Identifiable> Collection<RepositoryChange<Type>> getChanges(Class<Type> category) {
        Collection<RepositoryChange<Type>> changesForCategory = null;
        for (RepositoryChange change : changes) {
            if (change.getCategory() == category) {
                if (changesForCategory == null) {
                    changesForCategory = new ArrayList<>();
                }
                //noinspection unchecked
                changesForCategory.add(change);
            }
        }
        return changesForCategory != null ? changesForCategory : Collections.emptyList();
    }

    /**
     * A pending change answers first, so an id with a pending remove reports false even while the
     * repository still holds it.
     */
    public <Type extends Identifiable> boolean containsAsSystem(Class<Type> category, UUID id) throws RXException {
        RepositoryChange<Type> change = getChange(id, category);
        if (change != null) {
            return change.getNewObject() != null;
        }

        return session.getRepository().containsObject(category, id);
    }

    @Nullable
    public <Type extends Identifiable> Type get(Class<Type> category, UUID id) throws RXException {
        RepositoryChange<Type> change = getChange(id, category);
        if (change != null) {
            return change.getNewObject();
        }

        return session.getObject(category, id);
    }

    @Nullable
    public <Type extends Identifiable> Type getAsSystem(Class<Type> category, UUID id) throws RXException {
        RepositoryChange<Type> change = getChange(id, category);
        if (change != null) {
            return change.getNewObject();
        }

        return session.getRepository().getObject(category, id);
    }

    /**
     * <p>Adds a new object to the repository, updating the lastModified timestamp if the object is time stamped.</p>
     */
    public <Type extends Identifiable> void add(Type object) throws RXException {
        add(object, false, false, true);
    }

    /**
     * <p>Adds a new object to the repository, updating the lastModified timestamp of a time stamped
     * object only if updateLastModified is set.</p>
     */
    public <Type extends Identifiable> void add(Type object, boolean updateLastModified) throws RXException {
        add(object, false, false, updateLastModified);
    }

    /**
     * <p>Adds a new object to the repository as a direct change.  The change is applied
     * when this transaction is committed.</p>
     */
    public <Type extends Identifiable> void addDirect(Type object) throws RXException {
        add(object, true, false, true);
    }

    /**
     * <p>Adds a new object to the repository as a direct change made as system.  The change
     * is applied when this transaction is committed.</p>
     */
    public <Type extends Identifiable> void addAsSystem(Type object) throws RXException {
        add(object, true, true, true);
    }


    /**
     * The old object is the latest pending state when one exists. An add after a remove in the
     * same transaction is therefore measured against null, not the stored object.
     */
    private <Type extends Identifiable> void add(Type object, boolean direct, boolean doAsSystem, boolean updateLastModified) throws RXException {
        UUID id = object.getId();
        //noinspection unchecked
        Class<Type> category = (Class<Type>) (Class) object.getCategory();

        RepositoryChange<Type> oldChange = getChange(id, category);
        Type oldObject;
        if (oldChange != null) {
            oldObject = oldChange.getNewObject();
        } else {
            Repository repository = session.getRepository();
            oldObject = repository.getObject(category, id);
        }

        RepositoryChange<Type> change = new RepositoryChange<>(oldObject, object, session, doAsSystem, direct, updateLastModified);
        if (!change.isAdd()) {
            // This is a new object that has an id which already exists.  This could be a problem with concurrent additions
            throw new RXException(new ConcurrentRepositoryChangeError(object.getId()));
        }

        // Validation runs before the pending list is touched, so a failure leaves the transaction
        // as it was.
        change.validate(this);

        // The merged change replaces the old one and goes to the end of the list, so commit order
        // follows the most recent call per id. A null result drops the id entirely.
        change = coalesceChanges(oldChange, change);
        if (oldChange != null) {
            changes.remove(oldChange);
        }

        if (change != null) {
            changes.add(change);
        }
    }

    /**
     * <p>Updates an object in the repository, performing a last modified update.</p>
     */
    public <Type extends Identifiable> void update(Type object) throws RXException {
        update(object, false, false, true);
    }

    public <Type extends Identifiable> void update(Type object, boolean updateLastModified) throws RXException {
        update(object, false, false, updateLastModified);
    }

    /**
     * <p>Updates an object in the repository as a direct change.  The change is applied
     * when this transaction is committed.</p>
     */
    public <Type extends Identifiable> void updateDirect(Type object) throws RXException {
        update(object, true, false, true);
    }

    /**
     * <p>Updates an object in the repository as a direct change made as system.  The change
     * is applied when this transaction is committed.</p>
     */
    public <Type extends Identifiable> void updateAsSystem(Type object) throws RXException {
        update(object, true, true, true);
    }

    /**
     * Mirrors add. The update check runs against the pending state, so updating an id removed
     * earlier in this transaction throws.
     */
    private <Type extends Identifiable> void update(Type object, boolean direct, boolean doAsSystem, boolean updateLastModified) throws RXException {
        UUID id = object.getId();
        //noinspection unchecked
        Class<Type> category = (Class<Type>) (Class) object.getCategory();

        RepositoryChange<Type> oldChange = getChange(id, category);
        Type oldObject;
        if (oldChange != null) {
            oldObject = oldChange.getNewObject();
        } else {
            oldObject = session.getRepository().getObject(category, id);
        }

        RepositoryChange<Type> change = new RepositoryChange<>(oldObject, object, session, doAsSystem, direct, updateLastModified);
        if (!change.isUpdate()) {
            // This is an updated object that has an id which does not already exist.  This could be a problem with concurrent deletions
            throw new RXException(new ConcurrentRepositoryChangeError(object.getId()));
        }

        change.validate(this);

        change = coalesceChanges(oldChange, change);
        if (oldChange != null) {
            changes.remove(oldChange);
        }

        if (change != null) {
            changes.add(change);
        }
    }

    /**
     * <p>Removes an object from the repository.  This operation will not complete
     * until this transaction is committed.</p>
     */
    public <Type extends Identifiable> void remove(Class<Type> category, UUID id) throws RXException {
        remove(category, id, false, false);
    }

    /**
     * <p>Removes an object from the repository as a direct change.  The change is applied
     * when this transaction is committed.</p>
     */
    public <Type extends Identifiable> void removeDirect(Class<Type> category, UUID id) throws RXException {
        remove(category, id, true, false);
    }

    /**
     * <p>Removes an object from the repository as a direct change made as system.  The change
     * is applied when this transaction is committed.</p>
     */
    public <Type extends Identifiable> void removeAsSystem(Class<Type> category, UUID id) throws RXException {
        remove(category, id, true, true);
    }

    /**
     * Removing an id absent from both this transaction and the repository is a no-op, not an
     * error.
     */
    private <Type extends Identifiable> void remove(Class<Type> category, UUID id, boolean direct, boolean doAsSystem) throws RXException {
        RepositoryChange<Type> oldChange = getChange(id, category);
        Type oldObject;
        if (oldChange != null) {
            oldObject = oldChange.getNewObject();
        } else {
            oldObject = session.getRepository().getObject(category, id);
        }

        // Nothing to do if the object is already gone
        if (oldObject != null) {
            RepositoryChange<Type> change = new RepositoryChange<>(oldObject, null, session, doAsSystem, direct, true);
            if (!change.isRemove()) {
                // This is a removed object that has an id which no longer exists.  This could be a problem with concurrent deletions
                throw new RXException(new ConcurrentRepositoryChangeError(id));
            }

            change.validate(this);

            change = coalesceChanges(oldChange, change);
            if (oldChange != null) {
                changes.remove(oldChange);
            }

            if (change != null) {
                changes.add(change);
            }
        }
    }

    /**
     * Applies changes in list order. A CollectionException on one change is logged and the rest
     * still run, so collections can end up partly applied. The list is not cleared, so a second
     * commit repeats every change.
     */
    @SuppressWarnings("unchecked")
    public void commit() {
        for (RepositoryChange change : changes) {
            IdentifiableCollection collection;
            try {
                collection = session.getRepository().getCollection(change.getCategory());
                if (change.isAdd()) {
                    // Update the time stamp if requested and the object is time stamped.
                    if (change.isUpdateLastModified() && change.getNewObject() instanceof TimeStamped) {
                        ((TimeStamped) change.getNewObject()).setLastModified(System.currentTimeMillis());
                    }

                    collection.put(change.getNewObject());
                    logger.trace("Added: {}", change.getNewObject());
                } else {
                    Identifiable oldObject = change.getOldObject();
                    if (change.isUpdate()) {
                        // The version comes from the old object, not the new one. Old version 4
                        // gives the new object 5, whatever version it carried.
                        if (oldObject instanceof Versioned) {
                            // Bump the version of versioned objects.
                            int version = ((Versioned) oldObject).getVersion() + 1;
                            if (change.getNewObject() instanceof Versioned) {
                                ((Versioned) change.getNewObject()).setVersion(version);
                            } else {
                                // The new object does not implement Versioned although the old one does.
                                logger.warn("Mismatching categories (" + oldObject + ", " + change.getNewObject() + ") for the same id: " + change.getId());
                            }
                        }

                        // Update the time stamp if requested and the object is time stamped.
                        if (change.isUpdateLastModified() && change.getNewObject() instanceof TimeStamped) {
                            ((TimeStamped) change.getNewObject()).setLastModified(System.currentTimeMillis());
                        }

                        collection.put(change.getNewObject());
                        logger.trace("Updated: {}", change.getNewObject());

                    } else if (change.isRemove()) {
                        collection.remove(change.getId());
                        logger.trace("Removed: {}", oldObject);
                    }
                }

            } catch (CollectionException e) {
                logger.error("Caught exception updating collection for object: " + change.getId(), e);
            }
        }
    }


    /**
     * Holds at most one change per id. The same id under a different category throws rather than
     * returning null. The assert is checked only with assertions enabled.
     */
    @Nullable
    private <Type extends Identifiable> RepositoryChange<Type> getChange(UUID id, Class<Type> category) {
        for (RepositoryChange change : changes) {
            UUID changeId = change.getId();
            assert changeId != null;
            if (changeId.equals(id)) {
                if (change.getCategory() == category) {
                    return (RepositoryChange<Type>) change;
                } else {
                    throw new IllegalStateException("Unexpected category (" + category.getSimpleName() + ") for object " + id);
                }
            }
        }

        return null;
    }

    /**
     * Both changes must share session, direct and system flags. Mixing, say, add and addDirect on
     * one id in one transaction throws IllegalArgumentException. The result spans the first
     * change's old object to the last change's new object. Update then remove yields stored object
     * to null. updateLastModified is kept if either change asked for it.
     */
    @Nullable
    public static <Type extends Identifiable> RepositoryChange<Type> coalesceChanges(RepositoryChange<Type> oldChange, RepositoryChange<Type> newChange) {
        if (oldChange != null) {
            if (oldChange.getSession() != newChange.getSession()) {
                throw new IllegalArgumentException("Cannot coalesce changes from different sessions");
            }

            if (oldChange.isDirect() != newChange.isDirect()) {
                throw new IllegalArgumentException("Cannot coalesce direct changes with indirect changes");
            }

            if (oldChange.isSystem() != newChange.isSystem()) {
                throw new IllegalArgumentException("Cannot coalesce system changes with non-system changes");
            }

            if (oldChange.getOldObject() == null && newChange.getNewObject() == null) {
                // Not an actual change.  The user removed an object that was added in the same transaction.
                return null;
            }

            return new RepositoryChange<>(oldChange.getOldObject(), newChange.getNewObject(), oldChange.getSession(), oldChange.isSystem(), oldChange.isDirect(), oldChange.isUpdateLastModified() || newChange.isUpdateLastModified());
        } else {
            return newChange;
        }
    }
}
