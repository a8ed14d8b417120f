/*
 * Immutable settings for a shell-based client starter. On top of the base config, it carries the
 * ordered interactive command script, the prompt timeout and a flag that keeps the host connection
 * open. ShellStarterImpl reads the timeout as seconds. Unless the flag is set, ShellStarterImpl
 * disconnects ten seconds after execution.
 */
package com.meldavex.rx.service.node.xconnector.client.shell;

import com.meldavex.rx.service.node.xconnector.client.ClientStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.InteractiveCommand;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class ShellStarterConfig extends ClientStarterConfig {
	@NotNull
	private final List<InteractiveCommand> commands;
	/**
	 * Seconds to wait for each expected prompt; ShellStarterImpl converts it to milliseconds and
	 * restarts the wait after every matched prompt.
	 */
	private final int promptTimeout;
	private final boolean neverCloseConnection;

	protected ShellStarterConfig(UUID definitionId, UUID instanceId, String title, String host, String remoteWMCharset,
			@NotNull List<InteractiveCommand> commands, int promptTimeout, boolean neverCloseConnection)
	{
		super(definitionId, instanceId, title, host, remoteWMCharset);
		this.commands = commands;
		this.promptTimeout = promptTimeout;
		this.neverCloseConnection = neverCloseConnection;
	}

	@NotNull
	public List<InteractiveCommand> getCommands() {
		return commands;
	}

	public int getPromptTimeout() {
		return promptTimeout;
	}

	public boolean isNeverCloseConnection() {
		return neverCloseConnection;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals an instance of
	 * another subclass; the command lists are compared element by element.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ShellStarterConfig that = (ShellStarterConfig) o;

		if (neverCloseConnection != that.neverCloseConnection) return false;
		if (promptTimeout != that.promptTimeout) return false;
		if (!commands.equals(that.commands)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (commands.hashCode());
		result = 31 * result + promptTimeout;
		result = 31 * result + (neverCloseConnection ? 1 : 0);
		return result;
	}
}
