/*
 * Wraps one preferred user key element as a settings entry, adding the ACL, version, timestamp and
 * deletion flag kept by the base Settings class. The factories build an entry ready to use. The id
 * is not stored here; it is read and written through the wrapped element, so that element must be
 * present before any id access.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "preferred-user-key-settings")
@XmlRootElement(name = "preferred-user-key-settings")
public class PreferredUserKeySettings extends Settings {

    /**
     * Factory method.
     * @param acl an ACL element
     * @return a new instance
     */
    public static PreferredUserKeySettings create(final RxAclElement acl) {
        // The fresh element gets a random UUID, so each call yields an entry with a distinct id
        // and an empty user, host and public key.
        return create(acl, PreferredUserKeyElement.create());
    }

    /**
     * Factory method.
     * @param acl an ACL element
     * @param element the preferred user key element
     * @return a new instance
     */
    public static PreferredUserKeySettings create(final RxAclElement acl,
                                                 final PreferredUserKeyElement element) {
        final PreferredUserKeySettings settings = new PreferredUserKeySettings();
        settings.setAcl(acl);
        // New entries start at version 0, not deleted, and are stamped with the current time in
        // milliseconds.
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);
        settings.setElement(element);
        return settings;
    }


    /** Local name of the XML element. */
    public static final String LOCAL_NAME = "preferred-user-key-settings";


    @XmlElement(name = PreferredUserKeyElement.LOCAL_NAME)
    private PreferredUserKeyElement preferredUserKey;


    /**
     * Delegates to the element, so calling this before setElement, or before JAXB fills
     * preferred-user-key, throws NullPointerException.
     */
    @Override public UUID getId() {
        return preferredUserKey.getId();
    }

    @Override public void setId(final UUID id) {
        preferredUserKey.setId(id);
    }

    @Override public PreferredUserKeyElement getElement() {
        return preferredUserKey;
    }

    /**
     * Sets the preferred user key element.
     * @param preferredUserKey preferredUserKey
     */
    public void setElement(PreferredUserKeyElement preferredUserKey) {
        this.preferredUserKey = preferredUserKey;
    }
    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;


        PreferredUserKeySettings that = (PreferredUserKeySettings) o;

        // Null-safe: two entries with no element compare equal on this field, and hashCode uses 0
        // for a missing element.
        if (preferredUserKey != null ? !preferredUserKey.equals(that.preferredUserKey) : that.preferredUserKey != null)
            return false;

        return true;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (preferredUserKey != null ? preferredUserKey.hashCode() : 0);
        return result;
    }
}
