/*
 * Error identifying a launch group by name and owner, both reported as parameters together with
 * key ERROR_LaunchGroupNotFound. Two instances are equal only when super.equals holds and both
 * strings match.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class LaunchGroupNotFoundError extends RXError {
    @NotNull private static final String KEY = "ERROR_LaunchGroupNotFound";

    @NotNull private final String launchGroupName;
    @NotNull private final String launchGroupOwner;

    public LaunchGroupNotFoundError(@NotNull final String launchGroupName, @NotNull final String launchGroupOwner) {
        this.launchGroupName = launchGroupName;
        this.launchGroupOwner = launchGroupOwner;
    }

    @Override
    protected String getResourceKey() {
        return LaunchGroupNotFoundError.KEY;
    }

    /**
     * Name precedes owner; swapping them changes which value occupies each parameter position.
     */
    @Override
    protected Object[] getParameters() {
        return new Object[]{launchGroupName, launchGroupOwner};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final LaunchGroupNotFoundError that = (LaunchGroupNotFoundError) o;

        if (!launchGroupName.equals(that.launchGroupName)) return false;
        if (!launchGroupOwner.equals(that.launchGroupOwner)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds name then owner into the super hash, e.g. super 1, name hash 2, owner hash 3 gives
        // 31 * (31 + 2) + 3 = 1026.
        result = 31 * result + launchGroupName.hashCode();
        result = 31 * result + launchGroupOwner.hashCode();
        return result;
    }
}
