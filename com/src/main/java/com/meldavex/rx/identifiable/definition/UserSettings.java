/*
 * Wraps a single UserElement as stored settings, adding it to the ACL, version, time and deletion
 * flag of Settings. The static factories build the element first and then wrap it with default
 * bookkeeping. Because the id is read and written through the element, the element has to be set
 * before the settings are used as an Identifiable.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The settings that hold one {@link UserElement}.
 */
@XmlType(name = "user-settings")
@XmlRootElement(name = "user-settings")
public class UserSettings extends Settings {
    /**
     * Matches the name of the XML root element declared on the class.
     */
    public static final String LOCAL_NAME = "user-settings";

    public static UserSettings create(String name) {
        // Delegates to UserElement.create and then to the factory that takes an element.
        return create(UserElement.create(name));
    }

    public static UserSettings createAdmin() {
        return create(UserElement.createAdmin());
    }

    /**
     * New user settings are owned by the system, readable by everyone and writable by the admin
     * group; they start at version 0, not deleted, stamped with the current time.
     */
    public static UserSettings create(UserElement element) {
        UserSettings settings = new UserSettings();
        settings.setAcl(RxAclElement.createSystemWithRW());
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);
        settings.setElement(element);
        return settings;
    }

    @XmlElement(name = "user")
    private UserElement user;

    /**
     * The id lives on the element, so the element must be set before getId or setId is called.
     */
    @Override
    public UUID getId() {
        return user.getId();
    }

    @Override
    public void setId(UUID id) {
        user.setId(id);
    }

    @Override
    public UserElement getElement() {
        return user;
    }

    public void setElement(UserElement user) {
        this.user = user;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserSettings that = (UserSettings) o;

        // Compares the user on top of the Settings fields, so two settings with the same
        // bookkeeping but different users are not equal.
        return user != null ? user.equals(that.user) : that.user == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }
}
