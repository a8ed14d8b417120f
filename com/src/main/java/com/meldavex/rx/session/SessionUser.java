/*
 * Identity of a session user, compared and hashed only by UUID so the optional display name never
 * affects equality. SYSTEM takes the system principal's ID and a localized name read from a
 * resource bundle when the class is initialized.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;

import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class SessionUser {

    public static final SessionUser SYSTEM = new SessionUser(
            RxUserPrincipal.SYSTEM_USER_PRINCIPAL.getId(),
            ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("LABEL_SystemUserName"));

    @NotNull private final UUID id; // User ID

    @OmitFromEqualsAndHashCode
    private final String name;  // User name - optional

    public SessionUser(@NotNull final UUID id, final String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SessionUser that = (SessionUser) obj;

        // Two users with the same ID but different names are equal.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Falls back to the UUID string when no name was given.
        return name != null ? name : id.toString();
    }

}
