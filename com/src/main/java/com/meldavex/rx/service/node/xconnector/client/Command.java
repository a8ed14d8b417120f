/*
 * Serializable wrapper for one raw command string, compared and hashed by that string alone.
 * CommandCompiler.compile reads it and expands its macros.
 */
package com.meldavex.rx.service.node.xconnector.client;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class Command implements Serializable {
    @NotNull
    private final String command;

    /**
     * The text is kept unexpanded, so any %name% macros remain until compile runs.
     */
    public Command(@NotNull String command) {
        this.command = command;
    }

    @NotNull
    public String getCommand() {
        return command;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Command command1 = (Command) o;

        return command.equals(command1.command);

    }

    @Override
    public int hashCode() {
        return command.hashCode();
    }
}
