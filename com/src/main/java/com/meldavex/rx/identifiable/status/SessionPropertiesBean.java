/*
 * Holds the properties of a running session that can be changed: a focus-grab switch and a list of
 * references to the users allowed to join. Both sit on top of the id and ACL of StatusBean. The
 * list is filled in place through its getter and is never replaced.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The properties of a running session that users may change while it runs: whether clients may
 * grab the focus, and which users may join it.
 */
public class SessionPropertiesBean extends StatusBean {

    /**
     * A bean with no allowed users and focus grabs not allowed; the caller sets the id and ACL.
     */
    public static SessionPropertiesBean createEmpty() {
        // Returns a new bean on every call.
        return new SessionPropertiesBean();
    }

    private boolean focusGrabAllowed;

    /**
     * The list is never replaced, so the getter always returns this same non-null list.
     */
    @NotNull
    private final List<DefinitionRefElement> allowedUsers = new ArrayList<>();

    public boolean isFocusGrabAllowed() {
        return focusGrabAllowed;
    }

    public void setFocusGrabAllowed(boolean focusGrabAllowed) {
        this.focusGrabAllowed = focusGrabAllowed;
    }

    /**
     * The live list; callers fill it through this getter.
     */
    @NotNull
    public List<DefinitionRefElement> getAllowedUsers() {
        return allowedUsers;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SessionPropertiesBean that = (SessionPropertiesBean) o;

        // The user lists must hold equal references in the same order; the same users in a
        // different order make the beans unequal.
        return focusGrabAllowed == that.focusGrabAllowed && allowedUsers.equals(that.allowedUsers);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (focusGrabAllowed ? 1 : 0);
        // The hash follows the list contents, so a bean whose list changes while it sits in a
        // hash-based collection can no longer be found there.
        result = 31 * result + allowedUsers.hashCode();
        return result;
    }
}
