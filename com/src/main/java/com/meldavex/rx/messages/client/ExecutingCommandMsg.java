/*
 * Supplies a fixed message key, with the command text as the single parameter, and adds that text
 * to the superclass's equality.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while a command is executed.
 */
public class ExecutingCommandMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_ExecutingCommand";

    @NotNull private final String command;

    public ExecutingCommandMsg(@NotNull final String command) {
        this.command = command;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{command};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals runs before the field comparison, so two messages with the same command can
        // still differ in the state the superclass compares.
        if (!super.equals(o)) return false;

        final ExecutingCommandMsg that = (ExecutingCommandMsg) o;

        // command must be non-null; this call and hashCode dereference it directly.
        return command.equals(that.command);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + command.hashCode();
        return result;
    }
}
