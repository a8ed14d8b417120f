/*
 * Message describing a shortcut for a named session; the session name is its only message
 * parameter and the field used in equals and hashCode.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a session shortcut.
 */
public class SessionShortcutDescriptionMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_SessionShortcutDescription";

    /**
     * Must not be null, since equals and hashCode dereference it without a check.
     */
    @NotNull private final String sessionName;

    public SessionShortcutDescriptionMsg(@NotNull final String sessionName) {
        this.sessionName = sessionName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{sessionName};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so subclass instances never compare equal and
        // equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SessionShortcutDescriptionMsg that = (SessionShortcutDescriptionMsg) o;

        return sessionName.equals(that.sessionName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: an inherited hash of 1 and name "a" (hash 97) give 128.
        result = 31 * result + sessionName.hashCode();
        return result;
    }
}
