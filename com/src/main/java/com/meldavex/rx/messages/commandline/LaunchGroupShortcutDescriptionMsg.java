/*
 * Message describing a shortcut for a named launch group; the launch group name is its single
 * message parameter and the field compared in equals and hashCode.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a launch group shortcut.
 */
public class LaunchGroupShortcutDescriptionMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_LaunchGroupShortcutDescription";

    /**
     * Must not be null, as equals and hashCode dereference it.
     */
    @NotNull private final String launchGroupName;

    public LaunchGroupShortcutDescriptionMsg(@NotNull final String launchGroupName) {
        this.launchGroupName = launchGroupName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{launchGroupName};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals this type, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final LaunchGroupShortcutDescriptionMsg that = (LaunchGroupShortcutDescriptionMsg) o;

        return launchGroupName.equals(that.launchGroupName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: an inherited hash of 1 and name "a" (hash 97) give 128.
        result = 31 * result + launchGroupName.hashCode();
        return result;
    }
}
