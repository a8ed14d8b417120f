/*
 * Informational message, based on RXMsg rather than RXError, that carries a process name as its
 * only parameter. Two instances are equal when RXMsg's equals holds and the names match.
 */
package com.meldavex.rx.messages.javatuner;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class SaveChangesMsg  extends RXMsg {
    private static final @NotNull String KEY = "MSG_SaveChanges";

    @NotNull
    private final String processName;

    public SaveChangesMsg(final @NotNull String processName) {
        this.processName = processName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {processName};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check comes first, so fields compared by RXMsg also have to agree.
        if (!super.equals(o)) return false;

        SaveChangesMsg that = (SaveChangesMsg) o;

        return processName.equals(that.processName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With superclass hash 1 and name hash 3 the result is 34.
        result = 31 * result + processName.hashCode();
        return result;
    }
}
