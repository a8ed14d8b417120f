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

    /**
     * Compares the class and the id; the ACL has no value equality of its own and is left out.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusBean that = (StatusBean) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
