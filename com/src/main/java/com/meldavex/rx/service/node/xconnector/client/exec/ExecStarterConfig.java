/*
 * Holds the settings shared by exec-style client starters, adding a required command to those kept
 * by ClientStarterConfig. Equality and hashing build on the superclass's, so two configs match
 * only when their superclass state matches, their concrete classes are identical and their
 * commands are equal.
 */
package com.meldavex.rx.service.node.xconnector.client.exec;

import com.meldavex.rx.service.node.xconnector.client.ClientStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.Command;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class ExecStarterConfig extends ClientStarterConfig {
    @NotNull
    private final Command command;

    protected ExecStarterConfig(UUID definitionId, UUID instanceId, String title, String host, String remoteWMCharset, @NotNull Command command) {
        super(definitionId, instanceId, title, host, remoteWMCharset);
        this.command = command;
    }

    @NotNull
    public Command getCommand() {
        return command;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass() rather than using instanceof, configs of two different
        // subclasses never compare equal, even when all their shared fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ExecStarterConfig that = (ExecStarterConfig) o;

        return command.equals(that.command);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + command.hashCode();
        return result;
    }
}
