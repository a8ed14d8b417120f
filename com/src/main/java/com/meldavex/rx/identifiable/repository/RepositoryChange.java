package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.LogicallyDeletable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.ConcurrentRepositoryChangeError;
import com.meldavex.rx.messages.domain.ImpermissibleRepositoryChangeError;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/*
This class manages a change to a repository including who made the change and context information such as whether the
change is a system change or if it is directly caused by a client request.
*/

//-----------------------------------------------------------------------------------------------------------------------------------
final public class RepositoryChange<Type extends Identifiable> {
//-----------------------------------------------------------------------------------------------------------------------------------

    public RepositoryChange(final Type oldObject, final Type newObject, final RepositorySession session) {
        // Defaults: not a system change, not direct, and last-modified is updated.
        this(oldObject, newObject, session, false, false, true);
    }

    public RepositoryChange(final @Nullable Type oldObject,
                            final Type newObject,
                            final RepositorySession session,
                            final boolean system,
                            final boolean direct,
                            final boolean updateLastModified) {

        // At least one copy is required: an add has no old copy and a remove has no new copy.
        if (oldObject == null && newObject == null) {
            throw new IllegalArgumentException("Both old and new object cannot be null");
        }

        // For an update both copies must describe the same object.
        if (oldObject != null && newObject != null) {
            if (!oldObject.getId().equals(newObject.getId())) {
                throw new IllegalArgumentException("Object ids do not match");
            }
            // Runtime classes must be identical, so a subclass copy is rejected. The casts of
            // newObject in validate rely on this.
            if (oldObject.getClass() != newObject.getClass()) {
                throw new IllegalArgumentException("Object categories do not match");
            }
        }

        this.oldObject = oldObject;
        this.newObject = newObject;
        this.session = session;

        this.system = system;
        this.direct = direct;
        this.updateLastModified = updateLastModified;
    }

//-----------------------------------------------------------------------------------------------------------------------------------

    /*
    Returns the UUID of the object that was changed.
    */
    public @Nullable UUID getId() {
        if (oldObject != null) {
            return oldObject.getId();
        }
        else  if (newObject != null) {
            return newObject.getId();
        }

        // Not reached through the constructors, which reject two null copies.
        return null;
    }

    /*
    Returns the category of the object that was changed.
    */
    public @Nullable Class<Type> getCategory() {
        if (oldObject != null) {
            return (Class<Type>)oldObject.getClass();
        }
        else if (newObject != null) {
            return (Class<Type>)newObject.getClass();
        }

        return null;
    }

    /*
    Returns the old object copy returns null if the change is an add.
    */
    public @Nullable Type getOldObject() {
        return oldObject;
    }

    /*
    Returns the new object copy. The object will be null if this change is a delete.
    */
    public Type getNewObject() {
        return newObject;
    }

    /*
    Returns the session creating the change.
    */
    public RepositorySession getSession() {
        return session;
    }

    /*
    Returns true if the change was made by a system subject.
    */
    public boolean isSystem() {
        return system;
    }

    /*
    Returns true if the transaction was directly caused by a call into the repository from a service.
    */
    public boolean isDirect() {
        return direct;
    }

    public boolean isUpdateLastModified() {
        return updateLastModified;
    }

    /**
     * Compares sessions by identity, and only direct changes can be self-induced.
     */
    public boolean isSelfInduced(final RepositorySession session) {
        return direct && this.session == session;
    }

    /*
    Returns true if this change object represents an update. Updates occur when both the old and new object copies are present with matching
    ids.
    */
    public boolean isUpdate() {
        return oldObject != null && newObject != null;
    }

    /*
    Returns true if this change object represents an add. Adds occur when the old object is null and the new object is present.
    */
    public boolean isAdd() {
        return oldObject == null && newObject != null;
    }

    /*
    Returns true if this change object represents a remove. Removes occur when the old object is present and the new object is null.
    */
    public boolean isRemove() {
        return oldObject != null && newObject == null;
    }

    public void validate(final RepositoryTransaction transaction) throws RXException {

        // Verify permissions

        // If this is a add then the permissions of the object must include read privs for the subject associated with the repository session
        // otherwise the subject couldn't access the object once added.

        // The old object is going to be the owner of the overall object and the new object should allow only things the old
        // object allows

        if (isAdd()) {

            // On an add by a non-system change, the session's subject must be able to read the
            // object it stores.
            if (AccessControlled.class.isAssignableFrom(newObject.getCategory())) {
                final RxAclElement acl = ((AccessControlled)newObject).getAcl();

                if (!isSystem() && !acl.isReadPermitted(session.getSubject())) {
                    throw new RXException(new ImpermissibleRepositoryChangeError(newObject.getId()));
                }
            }
        }
        else if (isUpdate()) {
            assert oldObject != null;

            /*
            Verify that the versions match otherwise something else could have changed the object before the clients
            update is processed.
            */
            if (Versioned.class.isAssignableFrom(oldObject.getCategory())) {
                // The new copy must carry the version of the stored copy. A different version
                // means the stored object changed after the client read it.
                final int oldVersion = ((Versioned)oldObject).getVersion();
                final int newVersion = ((Versioned)newObject).getVersion();

                if (oldVersion != newVersion) {
                    throw new RXException(new ConcurrentRepositoryChangeError(oldObject.getId()));
                }
            }

            if (AccessControlled.class.isAssignableFrom(oldObject.getCategory())) {

                final RxAclElement oldAcl = ((AccessControlled)oldObject).getAcl();
                final RxAclElement newAcl = ((AccessControlled)newObject).getAcl();

                // Updating needs write permission under the stored ACL, unless this is a system
                // change.
                if (!isSystem() && !oldAcl.isWritePermitted(session.getSubject())) {
                    throw new RXException(new ImpermissibleRepositoryChangeError(oldObject.getId()));
                }
                else if (!oldAcl.equals(newAcl) && !oldAcl.getOwner().equals(session.getPrincipal()) && !isSystem() && !session.isSystem() && !session.isAdministrator()) {

                    throw new RXException(new ImpermissibleRepositoryChangeError(oldObject.getId()));
                }
            }


        }
        else if (isRemove()) {
            assert oldObject != null;

            if (AccessControlled.class.isAssignableFrom(oldObject.getCategory())) {
                final RxAclElement oldAcl = ((AccessControlled)oldObject).getAcl();

                // Removing needs write permission under the stored ACL, unless this is a system
                // change.
                if (!isSystem() && !oldAcl.isWritePermitted(session.getSubject())) {
                    throw new RXException(new ImpermissibleRepositoryChangeError(oldObject.getId()));
                }
            }
        }

        // Sessions which cannot view logically deleted objects may neither change a logically deleted object nor
        // store an object marked as deleted.
        if (!session.isViewLogicallyDeletedObjects()) {
            // A stored copy already marked deleted is reported as a concurrent change, as if the
            // object had gone away.
            if (oldObject != null && LogicallyDeletable.class.isAssignableFrom(oldObject.getCategory())) {
                final LogicallyDeletable deletableObject = (LogicallyDeletable)oldObject;

                if (deletableObject.isDeleted()) {
                    throw new RXException(new ConcurrentRepositoryChangeError(oldObject.getId()));
                }
            }

            // Storing a copy marked deleted is reported as impermissible rather than concurrent.
            if (newObject != null && LogicallyDeletable.class.isAssignableFrom(newObject.getCategory())) {
                final LogicallyDeletable deletableObject = (LogicallyDeletable)newObject;

                if (deletableObject.isDeleted()) {
                    throw new RXException(new ImpermissibleRepositoryChangeError(newObject.getId()));
                }
            }
        }

        // Now check with the collection to see whether the change is OK
        final IdentifiableCollection<Type> collection = transaction.getSession().getRepository().getCollection(getCategory());
        // The collection check runs only after all generic checks pass. The repository comes from
        // the transaction's session, not from this change's session.
        collection.validateChange(this, transaction);
    }

//-----------------------------------------------------------------------------------------------------------------------------------
    private final RepositorySession session;

    private final @Nullable Type oldObject;
    private final Type newObject;

    private final boolean system;
    private final boolean direct;
    private final boolean updateLastModified;
//-----------------------------------------------------------------------------------------------------------------------------------
}
