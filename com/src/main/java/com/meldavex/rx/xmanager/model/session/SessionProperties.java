/*
 * Identifiable extended session settings that hold a focus-grab flag and a list of allowed user
 * references. Each setter updates its field only when the new value differs, and then fires a
 * property change event carrying the old and new values.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.UUID;

/**
 * Extended session info.
 */
public class SessionProperties extends AbstractIdentifiableModel {

    public static final Property<SessionProperties, MutableList<ModelReference<UserDefinition>>> ALLOWED_USERS =
        Property.get(SessionProperties.class, MutableList.class, "allowedUsers");
    public static final Property<SessionProperties, Boolean> FOCUS_GRAB_ALLOWED =
        Property.get(SessionProperties.class, Boolean.class, "focusGrabAllowed");

    private boolean focusGrabAllowed;
    /**
     * Each instance starts with its own empty list, so getAllowedUsers returns a list even if
     * setAllowedUsers has never been called.
     */
    private MutableList<ModelReference<UserDefinition>> allowedUsers = new MutableIdentityArrayList<>("SessionProperties.allowedUsers");

    public SessionProperties(final UUID id) {
        super(id);
    }

    public final boolean isFocusGrabAllowed() {
        return focusGrabAllowed;
    }

    public final void setFocusGrabAllowed(final boolean focusGrabAllowed) {
        // No event is fired when the value is unchanged; for example, setting false on a new
        // instance fires nothing because the field defaults to false.
        if (this.focusGrabAllowed != focusGrabAllowed) {
            // The old value is kept before the field is overwritten, so that the event reports a
            // change such as false to true.
            final boolean temp = this.focusGrabAllowed;
            this.focusGrabAllowed = focusGrabAllowed;
            firePropertyChange(FOCUS_GRAB_ALLOWED, temp, this.focusGrabAllowed);
        }
    }

    /**
     * Returns the live list; changes made to its contents raise no ALLOWED_USERS event from this
     * class.
     */
    public final MutableList<ModelReference<UserDefinition>> getAllowedUsers() {
        return allowedUsers;
    }

    public final void setAllowedUsers(final MutableList<ModelReference<UserDefinition>> allowedUsers) {
        // Compares through the inherited two-argument equals helper; replacing the list fires an
        // event only when that helper reports a difference.
        if (!equals(this.allowedUsers, allowedUsers)) {
            final MutableList<ModelReference<UserDefinition>> temp = this.allowedUsers;
            this.allowedUsers = allowedUsers;
            firePropertyChange(ALLOWED_USERS, temp, this.allowedUsers);
        }
    }
}
