/*
 * Holds the bookkeeping shared by every stored settings object: the ACL, a version number, a
 * last-modified time and a logical deletion flag, each bound to a required XML element. Subclasses
 * supply the element and, through it, the id. This class compares and hashes only its own four
 * fields, so a subclass adds its element to equals and hashCode. The category is the runtime
 * class, so settings of different subclasses fall into different categories.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.LogicallyDeletable;
import com.meldavex.rx.identifiable.TimeStamped;
import com.meldavex.rx.identifiable.Versioned;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * An object stored in the repository: one element together with its access control list, its
 * version, its last modified time and its logical deletion flag. The id is the element's.
 */
@XmlType(name = "settings")
public abstract class Settings implements Identifiable, Versioned, TimeStamped, AccessControlled, LogicallyDeletable {

    @XmlElement(name = "acl", required = true)
    private RxAclElement acl;

    @XmlElement(name = "version", required = true)
    private int version;

    @XmlElement(name = "last-modified", required = true)
    private long lastModified;

    @XmlElement(name = "deleted", required = true)
    private boolean deleted;

    /**
     * @return the element these settings hold
     */
    public abstract IdentifiableElement getElement();

    @Override
    public RxAclElement getAcl() {
        return acl;
    }

    @Override
    public void setAcl(final RxAclElement acl) {
        this.acl = acl;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Settings are not built-in unless a subclass says so.
     */
    @Override
    public boolean isBuiltIn() {
        return false;
    }

    /**
     * The category of settings is their class; each class is kept in a collection of its own.
     */
    @Override
    public Class<? extends Settings> getCategory() {
        return getClass();
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps equals symmetric across subclasses:
        // a UserSettings never equals a settings object of another subclass, even with the same
        // ACL and version.
        if (o == null || getClass() != o.getClass()) return false;

        final Settings that = (Settings) o;

        if (version != that.version) return false;
        if (lastModified != that.lastModified) return false;
        if (deleted != that.deleted) return false;
        // A null ACL equals only another null ACL.
        return acl != null ? acl.equals(that.acl) : that.acl == null;
    }

    @Override
    public int hashCode() {
        int result = acl != null ? acl.hashCode() : 0;
        result = 31 * result + version;
        // Folds the 64-bit time into an int by XORing its high half into its low half, the same
        // way Long.hashCode does.
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + (deleted ? 1 : 0);
        return result;
    }
}
