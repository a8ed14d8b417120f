package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps one PrivateKeyElement, which also holds the id these settings report.
 */
@XmlType(name = "private-key-settings")
@XmlRootElement(name = "private-key-settings")
public class PrivateKeySettings extends Settings {

    /**
     * Factory method.
     * @param acl an ACL element
     * @param key the key
     * @return a new instance
     */
    public static PrivateKeySettings create(final RxAclElement acl, final String key) {
        return create(acl, PrivateKeyElement.create(key));
    }

    /**
     * Factory method.
     * @param acl an ACL element
     * @param element the private key element
     * @return a new instance
     */
    public static PrivateKeySettings create(final RxAclElement acl,
                                                 final PrivateKeyElement element) {
        final PrivateKeySettings settings = new PrivateKeySettings();
        settings.setAcl(acl);
        // New settings start at version 0, stamped with the current time and not deleted.
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);
        settings.setElement(element);
        return settings;
    }

    /** Local name of the XML element. */
    public static final String LOCAL_NAME = "private-key-settings";


    /**
     * The element name is a literal here, unlike LOCAL_NAME, which names the enclosing settings
     * element.
     */
    @XmlElement(name = "private-key")
    private PrivateKeyElement privateKey;


    /**
     * Throws NullPointerException until an element is set, because the id lives only in the
     * element.
     */
    @Override public UUID getId() {
        return privateKey.getId();
    }

    @Override public void setId(final UUID id) {
        privateKey.setId(id);
    }

    @Override public PrivateKeyElement getElement() {
        return privateKey;
    }

    /**
     * Sets the private key element.
     * @param privateKey privateKey
     */
    public void setElement(PrivateKeyElement privateKey) {
        this.privateKey = privateKey;
    }

    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PrivateKeySettings that = (PrivateKeySettings) o;

        // Null-safe. A missing element on both sides counts as equal.
        if (privateKey != null ? !privateKey.equals(that.privateKey) : that.privateKey != null) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (privateKey != null ? privateKey.hashCode() : 0);
        return result;
    }
}
