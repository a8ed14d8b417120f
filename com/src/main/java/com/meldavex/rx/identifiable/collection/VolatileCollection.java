/*
 * Keeps identifiable objects of one category in memory, keyed by UUID, alongside a second index
 * from each principal to the ids whose ACL names that principal as owner or entry. put and remove
 * update the primary map and then call objectAdded or objectRemoved, whose base versions keep the
 * principal index in step. Subclasses extend put and remove to maintain their own lookups.
 * visitBySubject uses the principal index to visit only what a subject's principals reach, unless
 * the category is not access controlled or a system user is present. Nothing here locks the maps.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.SerializedIdentifiable;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclEntryElement;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VolatileCollection<Type extends Identifiable> implements IdentifiableCollection<Type> {
    @NotNull
    private final Class<Type> category;

    /**
     * Primary store; it holds the wrapper from SerializedIdentifiable.create, and every read goes
     * back through getObject().
     */
    @NotNull
    protected final Map<UUID, SerializedIdentifiable<Type>> objectsById;
    /**
     * Principal to the ids it can reach. A principal whose last id is removed is dropped, so no
     * empty sets stay behind.
     */
    @NotNull
    private final Map<RxPrincipal, Set<UUID>> idsByPrincipal;

    public VolatileCollection(@NotNull Class<Type> category) {
        objectsById = new HashMap<UUID, SerializedIdentifiable<Type>>();
        idsByPrincipal = new HashMap<RxPrincipal, Set<UUID>>();
        this.category = category;
    }

    @NotNull
    public Class<Type> getCategory() {
        return category;
    }

    /**
     * Checks only the primary map and never throws the declared exception here.
     */
    public boolean contains(UUID id) throws CollectionException {
        return objectsById.containsKey(id);
    }

    public void put(Type object) {
        SerializedIdentifiable<Type> newSerializedObject =
                SerializedIdentifiable.create(object);
        final SerializedIdentifiable<Type> oldSerializedObject =
                objectsById.put(object.getId(), newSerializedObject);

        // On replacement the old object's ACL entries are removed before the new ones are added.
        // In the other order, a principal named on both versions would end up without the id.
        if (oldSerializedObject == null) {
            objectAdded(object);
        } else {
            final Type oldObject = oldSerializedObject.getObject();
            objectRemoved(oldObject);
            objectAdded(object);
        }
    }

    public void remove(UUID id) {
        final SerializedIdentifiable<Type> oldSerializedObject = objectsById.remove(id);
        // An unknown id is a no-op.
        if (oldSerializedObject != null) {
            final Type oldObject = oldSerializedObject.getObject();
            objectRemoved(oldObject);
        }
    }

    public @Nullable Type get(UUID id) {
        Type object = null;
        final SerializedIdentifiable<Type> serializedObject = objectsById.get(id);
        // An unknown id gives null.
        if (serializedObject != null) {
            object = serializedObject.getObject();
        }
        return object;
    }

    public void visitBySubject(Subject subject, IdentifiableVisitor<Type> visitor) {
        final Set<RxPrincipal> principals = subject.getPrincipals(RxPrincipal.class);
        // Only filter the objects based on the given principals if the category is access controlled...
        // Otherwise, just visit everything.
        if (isSystemUser(principals) || !AccessControlled.class.isAssignableFrom(category)) {
            for (SerializedIdentifiable<Type> serializedObject : objectsById.values()) {
                visitor.visit(serializedObject.getObject());
            }

        } else {
            // The HashSet union means an object reachable through several of the subject's
            // principals, such as owner and an ACL entry, is visited once. A subject holding no
            // RxPrincipal visits nothing, and visit order follows hash iteration.
            final Set<UUID> ids = new HashSet<UUID>();
            for (RxPrincipal principal : principals) {
                final Set<UUID> idsForPrincipal = idsByPrincipal.get(principal);
                if (idsForPrincipal != null) {
                    ids.addAll(idsForPrincipal);
                }
            }
            for (UUID id : ids) {
                visitor.visit(get(id));
            }
        }
    }

    /**
     * Accepts every change; a subclass can override this and throw RXException to reject one.
     */
    public void validateChange(RepositoryChange<Type> change, RepositoryTransaction transaction) throws RXException {
        // Nothing to do on the base class.
    }

    protected void objectAdded(Type object) {
        addIdToPrincipals(object);
    }

    protected void objectRemoved(Type object) {
        removeIdFromPrincipals(object);
    }

    private void addIdToPrincipals(Type object) {
        // Objects that are not AccessControlled never enter the principal index, so visitBySubject
        // reaches them only through the visit-all branch.
        if (object instanceof AccessControlled) {
            final RxAclElement acl = ((AccessControlled)object).getAcl();
            // Add entries for owner and all acl principals.
            addIdToPrincipal(object.getId(), acl.getOwner());
            for (RxAclEntryElement entry : acl.getEntries()) {
                addIdToPrincipal(object.getId(), entry.getPrincipal());
            }
        }
    }

    private void addIdToPrincipal(UUID id, RxPrincipal principal) {
        Set<UUID> ids = idsByPrincipal.get(principal);
        if (ids == null) {
            ids = new HashSet<UUID>();
            idsByPrincipal.put(principal, ids);
        }
        ids.add(id);
    }

    private void removeIdFromPrincipals(Type object) {
        if (object instanceof AccessControlled) {
            final RxAclElement acl = ((AccessControlled)object).getAcl();
            // Remove entries for owner and all acl principals.
            removeIdFromPrincipal(object.getId(), acl.getOwner());
            for (RxAclEntryElement entry : acl.getEntries()) {
                removeIdFromPrincipal(object.getId(), entry.getPrincipal());
            }
        }
    }

    private void removeIdFromPrincipal(UUID id, RxPrincipal principal) {
        final Set<UUID> ids = idsByPrincipal.get(principal);
        if (ids != null) {
            // The owner may also appear as an entry, but the id sits in that principal's set once,
            // so the second removal finds nothing and does nothing.
            ids.remove(id);
            // Clean up empty set, and entry.
            if (ids.isEmpty()) {
                idsByPrincipal.remove(principal);
            }
        }
    }

    /**
     * One principal flagged as system user is enough; an empty set gives false.
     */
    private boolean isSystemUser(Set<RxPrincipal> principals) {
        for (RxPrincipal principal : principals) {
            if (principal.isSystemUser()) {
                return true;
            }
        }
        return false;
    }

}
