/*
 * Binds a user record to XML, adding an auth id and an optional password-record id to
 * DefinitionElement's id and name. create() makes a local user with a random id. createAdmin()
 * uses the fixed admin principal's id and the name "admin", so every call produces the same
 * identity. equals and hashCode extend the superclass results with both added fields.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Class which represents the XML User.
 *
 * @exclude
 */
@XmlType(name = UserElement.LOCAL_NAME)
public class UserElement extends DefinitionElement
{
    public static final String LOCAL_NAME = "user";

    public static final String SYSTEM_USER_NAME = "SYSTEM";
    public static final String ADMIN_USER_NAME = "admin";
    public static final String EVERYONE_GROUP_NAME = "Everyone";
    /**
     * The auth id both factories assign, marking the user as a local account.
     */
    private static final String LOCAL_AUTHID = "local";

    @XmlElement(name = "auth-id", required = true)
    private String authId;

    /**
     * Optional; it stays null after either factory until set.
     */
    @XmlElement(name = "user-password-id", required = false)
    private UUID userPasswordId;

    public static UserElement create(String name)
    {
        UserElement user = new UserElement();
        // Uses a random id, so two users created with the same name are still distinct.
        user.setId(UUID.randomUUID());
        user.setName(name);
        user.setAuthId(LOCAL_AUTHID);

        return user;
    }

    public static UserElement createAdmin()
    {
        UserElement user = new UserElement();
        // Takes the id from the admin principal, so this user's id matches that principal's.
        user.setId(RxUserPrincipal.ADMIN_USER_PRINCIPAL.getId());
        user.setName(ADMIN_USER_NAME);
        user.setAuthId(LOCAL_AUTHID);

        return user;
    }

    public String getAuthId()
    {
        return authId;
    }

    public void setAuthId(String authId)
    {
        this.authId = authId;
    }

    public UUID getUserPasswordId()
    {
        return userPasswordId;
    }

    public void setUserPasswordId(UUID userPasswordId)
    {
        this.userPasswordId = userPasswordId;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserElement element = (UserElement) o;

        // Both fields are compared null-safely, after the superclass fields have matched.
        return (authId != null ? authId.equals(element.authId) : element.authId == null) && (userPasswordId != null ? userPasswordId.equals(element.userPasswordId) : element.userPasswordId == null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (authId != null ? authId.hashCode() : 0);
        // A null password id contributes 0, matching the null handling in equals.
        result = 31 * result + (userPasswordId != null ? userPasswordId.hashCode() : 0);
        return result;
    }
}
