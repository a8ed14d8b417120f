/*
 * Gives every status bean its id and ACL through plain getters and setters, and defines equality
 * over those two fields for subclasses to extend. Because the category is the runtime class, each
 * subclass forms its own category.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.RxAclElement;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the status objects that running nodes, sessions and clients publish to the repository.
 * A status bean has an id and an ACL; it is never built-in, and its category is its class.
 */
public abstract class StatusBean implements Identifiable, AccessControlled {

    /**
     * Null until setId is called; equals and hashCode treat two null ids as equal.
     */
    private UUID id;

    private RxAclElement acl;

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public void setId(UUID id) {
        this.id = id;
    }

    @Override
    public RxAclElement getAcl() {
        return acl;
    }

    @Override
    public void setAcl(RxAclElement acl) {
        this.acl = acl;
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public Class<? extends StatusBean> getCategory() {
        return getClass();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Subclasses reach this through super.equals. The getClass check makes beans of different
        // subclasses unequal even when they have the same id and ACL.
        if (o == null || getClass() != o.getClass()) return false;

        StatusBean that = (StatusBean) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return acl != null ? acl.equals(that.acl) : that.acl == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (acl != null ? acl.hashCode() : 0);
        return result;
    }
}
