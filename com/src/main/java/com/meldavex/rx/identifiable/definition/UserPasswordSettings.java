/*
 * Wraps a UserPasswordElement as a repository Settings record marshaled as user-password-settings.
 * Every factory gives it the system ACL, version 0, a not-deleted flag and the current time. The
 * id accessors delegate to the element, so the record and the password share one id.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "user-password-settings")
@XmlRootElement(name = "user-password-settings")
public class UserPasswordSettings extends Settings {
    public static final String LOCAL_NAME = "user-password-settings";

    /**
     * Hashes the plain password at once with a fresh salt; the plain text is not kept.
     */
    public static UserPasswordSettings create(String newPassword) {
        return create(UserPasswordElement.create(newPassword));
    }

    public static UserPasswordSettings create(UserPasswordElement element) {
        UserPasswordSettings settings = new UserPasswordSettings();
        settings.setAcl(RxAclElement.createSystem());
        settings.setVersion(0);
        settings.setLastModified(System.currentTimeMillis());
        settings.setDeleted(false);
        settings.setElement(element);
        return settings;
    }

    /**
     * Builds the record for the fixed admin password through UserPasswordElement.createAdmin.
     */
    public static UserPasswordSettings createAdmin() {
        return create(UserPasswordElement.createAdmin());
    }

    /**
     * The element must be set before either id accessor is called.
     */
    @Override
    public UUID getId() {
        return userPassword.getId();
    }

    @Override
    public void setId(UUID id) {
        userPassword.setId(id);
    }

    @Override
    public UserPasswordElement getElement() {
        return userPassword;
    }

    public void setElement(UserPasswordElement userPassword) {
        this.userPassword = userPassword;
    }



    @XmlElement(name = "user-password")
    private UserPasswordElement userPassword;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserPasswordSettings that = (UserPasswordSettings) o;

        // A null element equals only another null element.
        return userPassword != null ? userPassword.equals(that.userPassword) : that.userPassword == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (userPassword != null ? userPassword.hashCode() : 0);
        return result;
    }
}
