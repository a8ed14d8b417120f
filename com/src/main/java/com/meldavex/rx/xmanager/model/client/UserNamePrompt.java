/*
 * Prompt asking for a host and a user name, answered with OK or CANCEL. Host and user are bindable
 * and fire change events when edited. Whether each can be edited is fixed at construction, and the
 * client name is carried read-only.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.util.SkipPropertyCheck;

public class UserNamePrompt extends UserPrompt {

    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<UserNamePrompt, String> HOST = Property.get(UserNamePrompt.class, String.class, "host");
    public static final Property<UserNamePrompt, Boolean> HOST_EDITABLE = Property.get(UserNamePrompt.class, Boolean.class, "hostEditable");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<UserNamePrompt, String> USER = Property.get(UserNamePrompt.class, String.class, "user");
    public static final Property<UserNamePrompt, Boolean> USER_EDITABLE = Property.get(UserNamePrompt.class, Boolean.class, "userEditable");
    public static final Property<UserNamePrompt, String> CLIENT_NAME = Property.get(UserNamePrompt.class, String.class, "clientName");

    private String host;
    private String user;
    /**
     * These are final and have no setters, so HOST_EDITABLE and USER_EDITABLE never change and
     * never fire events.
     */
    private final boolean hostEditable;
    private final boolean userEditable;
    private final String clientName;

    /**
     * Convenience form that makes both host and user editable.
     */
    public UserNamePrompt(String host, String user, String clientName) {
        this(host, user, true, true, clientName);
    }

    public UserNamePrompt(String host, String user, boolean hostEditable, boolean userEditable, String clientName) {
        super(new PromptResult[]{
                PromptResult.OK,
                PromptResult.CANCEL
        });

        this.host = host;
        this.user = user;
        this.hostEditable = hostEditable;
        this.userEditable = userEditable;
        this.clientName = clientName;
    }

    public final boolean isHostEditable() {
        return hostEditable;
    }

    public final boolean isUserEditable() {
        return userEditable;
    }

    public final String getHost() {
        return host;
    }

    /**
     * The editability check comes before the equality test. On a non-editable host, even setting
     * the current value throws IllegalStateException.
     */
    public final void setHost(String host) {
        if (!hostEditable) {
            throw new IllegalStateException("Host is not editable");
        }
        // Uses the inherited two-argument equals. No event fires when the value is unchanged, for
        // example setHost("a") while host is already "a".
        if (!equals(this.host, host)) {
            String oldHost = this.host;
            this.host = host;
            firePropertyChange(HOST, oldHost, this.host);
        }
    }

    public final String getUser() {
        return user;
    }

    /**
     * Same rule as setHost: a non-editable user rejects every call, even one that would leave the
     * value unchanged.
     */
    public final void setUser(String user) {
        if (!userEditable) {
            throw new IllegalStateException("User is not editable");
        }
        if (!equals(this.user, user)) {
            String oldUser = this.user;
            this.user = user;
            firePropertyChange(USER, oldUser, this.user);
        }
    }

    public final String getClientName() {
        return clientName;
    }

}
