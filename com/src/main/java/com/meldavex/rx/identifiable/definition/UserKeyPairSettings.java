/*
 * Wraps a UserKeyPairElement as a repository Settings record marshaled as user-key-pair-settings.
 * The factories build the element and stamp fresh record metadata. The id accessors delegate to
 * the element, so the settings and the key pair share one identity.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "user-key-pair-settings")
@XmlRootElement(name = "user-key-pair-settings")
public class UserKeyPairSettings extends Settings {
    public static final String LOCAL_NAME = "user-key-pair-settings";

    /**
     * Builds the element from its parts, including the id, which then also serves as the settings
     * id.
     */
    public static UserKeyPairSettings create(
            final RxAclElement acl,
            final UUID id,
            final String name,
            final String certificate,
            final String publicKey,
            final UUID privateKeyId) {

        return create(acl, UserKeyPairElement.create(id, name, certificate, publicKey, privateKeyId));
    }

    /**
     * New records start at version 0, not deleted, stamped with the current time. The element is
     * stored by reference.
     */
    public static UserKeyPairSettings create(RxAclElement acl, UserKeyPairElement element) {
        UserKeyPairSettings settings = new UserKeyPairSettings();
        settings.setAcl(acl);
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);
        settings.setElement(element);
        return settings;
    }

    /**
     * Both id accessors require the element to be set first, and setId changes the element's own
     * id.
     */
    @Override
    public UUID getId() {
        return userKeyPair.getId();
    }

    @Override
    public void setId(UUID id) {
        userKeyPair.setId(id);
    }

    @Override
    public UserKeyPairElement getElement() {
        return userKeyPair;
    }

    public void setElement(UserKeyPairElement userKeyPair) {
        this.userKeyPair = userKeyPair;
    }



    @XmlElement(name = "user-key-pair")
    private UserKeyPairElement userKeyPair;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserKeyPairSettings that = (UserKeyPairSettings) o;

        // A null element equals only another null element.
        return userKeyPair != null ? userKeyPair.equals(that.userKeyPair) : that.userKeyPair == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (userKeyPair != null ? userKeyPair.hashCode() : 0);
        return result;
    }

}
