/*
 * Error naming the display number found in use, exposed through getDisplay and passed as the
 * single parameter alongside key ERROR_RequiredDisplayInUse.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

public class DisplayInUseError extends RXError {
    private static final String KEY = "ERROR_RequiredDisplayInUse";
    private final int display;

    public DisplayInUseError(final int display) {
        this.display = display;
    }

    public int getDisplay() {
        return display;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{display};
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final DisplayInUseError that = (DisplayInUseError) o;

        // Plain int comparison, so after super.equals the display number alone decides equality.
        if (display != that.display) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The int is added directly; for example, a super hash of 7 and display 2 give 31 * 7 + 2
        // = 219.
        result = 31 * result + display;
        return result;
    }
}
