/*
 * A base bean for models that have a fixed UUID id, a name, read-only and deleted flags, and an
 * optional ACL. Setters fire property changes only when a value actually changes. Two properties
 * have no fields of their own: "public" is read from the ACL's everyone-group read permission, and
 * "ownerId" is read from the ACL's owner. setAcl is the single place that fires events for all
 * three, and setPublic writes through setAcl by building a replacement ACL. equals and hashCode
 * cover every stored field.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclEntryElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractIdentifiableModel extends AbstractBean implements IdentifiableBean {

    public static final Property<AbstractIdentifiableModel, UUID> ID = Property.get(AbstractIdentifiableModel.class, UUID.class, "id");
    public static final Property<AbstractIdentifiableModel, String> NAME = Property.get(AbstractIdentifiableModel.class, String.class, "name");

    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<AbstractIdentifiableModel, RxAclElement> ACL = Property.get(AbstractIdentifiableModel.class, RxAclElement.class, "acl");
    /**
     * PUBLIC and OWNER_ID have no backing field, since both are computed from acl on each read.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<AbstractIdentifiableModel, Boolean> PUBLIC = Property.get(AbstractIdentifiableModel.class, Boolean.class, "public");
    public static final Property<AbstractIdentifiableModel, Boolean> DELETED = Property.get(AbstractIdentifiableModel.class, Boolean.class, "deleted");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<AbstractIdentifiableModel, UUID> OWNER_ID = Property.get(AbstractIdentifiableModel.class, UUID.class, "ownerId");
    public static final Property<AbstractIdentifiableModel, Boolean> READONLY = Property.get(AbstractIdentifiableModel.class, Boolean.class, "readOnly");

    /**
     * The id is set once in the constructor and has no setter.
     */
    private final UUID id;
    private String name;
    private RxAclElement acl;
    private boolean readOnly;
    private boolean deleted;

    protected AbstractIdentifiableModel(UUID id) {
        // Without an explicit name, the model starts with an empty string rather than null.
        this(id, "");
    }

    protected AbstractIdentifiableModel(UUID id, String name) {

        this.id = id;
        this.name = name;
    }

    @Override
    public final UUID getId() {
        return id;
    }

    public final RxAclElement getAcl() {
        return acl;
    }

    public final void setAcl(RxAclElement acl) {
        // The derived public and owner values are captured before the swap, so each extra event
        // fires only if that value really moved. For example, replacing an ACL that grants the
        // everyone group read with one that does not fires ACL, then PUBLIC true to false.
        if (!equals(this.acl, acl)) {
            boolean wasPublic = isPublic();
            UUID oldOwnerId = getOwnerId();

            RxAclElement temp = this.acl;
            this.acl = acl;
            firePropertyChange(ACL, temp, this.acl);
            // Fire extra events for public, ownerId, if the value has changed
            if (wasPublic != isPublic()) {
                // Because the two booleans differ, !wasPublic is the current isPublic() value.
                firePropertyChange(PUBLIC, wasPublic, !wasPublic);
            }
            if (!equals(oldOwnerId, getOwnerId())) {
                firePropertyChange(OWNER_ID, oldOwnerId, getOwnerId());
            }
        }
    }

    public final boolean isPublic() {
        // A null ACL always reads as not public.
        return acl != null && acl.isReadPermitted(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL);
    }

    public final void setPublic(boolean pub) {
        // With no ACL there is no owner to build from, so setPublic does nothing and the model
        // stays non-public.
        if (acl != null) {
            if (isPublic() != pub) {
                // A fresh element is built and handed to setAcl, so the ACL, PUBLIC and OWNER_ID
                // events are all fired from setAcl.
                RxAclElement newAcl = RxAclElement.create(acl.getOwner());
                // Copy over all but the "everyone" ACL.
                for (RxAclEntryElement entry : acl.getEntries()) {
                    // Every everyone-group entry is dropped, including one that grants write. Each
                    // remaining entry is copied with its principal, read flag and write flag.
                    if (!entry.getPrincipal().equals(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL)) {
                        newAcl.getEntries().add(new RxAclEntryElement(entry.getPrincipal(), entry.isReadable(), entry.isWritable()));
                    }
                }

                // Re-add the everyone R group if set to public.
                if (pub) {
                    // Making the model public adds back exactly one everyone entry, the one built
                    // by createEveryoneGroupR, in place of whatever everyone entries were removed.
                    newAcl.getEntries().add(RxAclEntryElement.createEveryoneGroupR());
                }
                setAcl(newAcl);
            }
        }
    }

    @Nullable
    public final UUID getOwnerId() {
        // The owner comes from the ACL, so a model without an ACL reports a null owner id.
        return acl != null ? acl.getOwner().getId() : null;
    }


    public final boolean isReadOnly() {
        return readOnly;
    }

    public final void setReadOnly(boolean readOnly) {
        if (this.readOnly != readOnly) {
            boolean temp = this.readOnly;
            this.readOnly = readOnly;
            firePropertyChange(READONLY, temp, this.readOnly);
        }
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void setDeleted(boolean deleted) {
        if (this.deleted != deleted) {
            boolean temp = this.deleted;
            this.deleted = deleted;
            firePropertyChange(DELETED, temp, this.deleted);
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        if (!equals(this.name, name)) {
            String temp = this.name;
            this.name = name;
            firePropertyChange(NAME, temp, this.name);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // The getClass test means instances of two different subclasses are never equal, even when
        // they share an id.
        if (obj == null || getClass() != obj.getClass()) return false;

        AbstractIdentifiableModel that = (AbstractIdentifiableModel) obj;

        if (readOnly != that.readOnly) return false;
        if (deleted != that.deleted) return false;
        if (acl != null ? !acl.equals(that.acl) : that.acl != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        // This uses the same five fields as equals, combined with the usual 31 multiplier, so
        // equal models hash the same.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (acl != null ? acl.hashCode() : 0);
        result = 31 * result + (readOnly ? 1 : 0);
        result = 31 * result + (deleted ? 1 : 0);
        return result;
    }
}
