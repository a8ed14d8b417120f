/*
 * Records, under its own random id, when a user last logged on and which user id that belongs to,
 * for XML marshaling as user-status.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "user-status")
public class UserStatusElement extends IdentifiableElement {
    @NotNull
    public static final String LOCAL_NAME = "user-status";

    /**
     * Same as {@link #create()}.
     */
    public static UserStatusElement createDefault() {
        return create();
    }

    /**
     * Create an element with a new random id.
     */
    public static UserStatusElement create() {
        // Until they are set, lastLogon is 0 and userId is null, although both are marked required
        // for XML.
        UserStatusElement element = new UserStatusElement();
        element.setId(UUID.randomUUID());
        return element;
    }


    @XmlElement(name = "last-logon", required = true)
    private long lastLogon;

    public long getLastLogon() {
        return lastLogon;
    }

    public void setLastLogon(long val) {
        lastLogon = val;
    }


    @XmlElement(name = "user-id", required = true)
    private UUID userId;

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID val) {
        userId = val;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserStatusElement that = (UserStatusElement) o;

        // Compares superclass state plus the logon time and the user id. A null user id equals
        // only another null.
        return lastLogon == that.lastLogon && (userId != null ? userId.equals(that.userId) : that.userId == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit time into an int by xoring its high and low halves, which gives the
        // same result as Long.hashCode.
        result = 31 * result + (int) (lastLogon ^ (lastLogon >>> 32));
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }
}
