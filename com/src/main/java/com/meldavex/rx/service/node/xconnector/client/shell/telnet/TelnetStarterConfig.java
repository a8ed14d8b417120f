/*
 * Holds the telnet settings on top of the shared shell settings: the port, the user name, and a
 * password wrapped in a SensitiveCharSequence. clear() wipes the password after the shared clear.
 * equals and hashCode extend the superclass versions with the three telnet fields.
 */
package com.meldavex.rx.service.node.xconnector.client.shell.telnet;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.InteractiveCommand;
import com.meldavex.rx.service.node.xconnector.client.shell.ShellStarterConfig;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class TelnetStarterConfig extends ShellStarterConfig {

	/**
	 * Used as given for the connect port; no range check is made here.
	 */
	private final int port;
	@NotNull private final String user;
	@NotNull private final SensitiveCharSequence password;

	public TelnetStarterConfig(final UUID definitionId, final UUID instanceId, final String title, final String host,
						final String remoteWMCharset, final List<InteractiveCommand> commands, final int promptTimeout, final boolean neverCloseConnection,
						final int port, @NotNull final String user, final CharSequence password) {
		super(definitionId, instanceId, title, host, remoteWMCharset, commands, promptTimeout, neverCloseConnection);
		this.port = port;
		this.user = user;
		// Wrapping lets clear() wipe the password that getPassword hands out.
		this.password = new SensitiveCharSequence(password);
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.TELNET;
	}

	public int getPort() {
		return port;
	}

	@NotNull
	public String getUser() {
		return user;
	}

	@NotNull
	public CharSequence getPassword() {
		return password;
	}

	@Override
	public void clear() {
		super.clear();
		password.clear();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The exact class match keeps equals symmetric with subclasses, and super.equals compares
		// the shared fields before the telnet ones are checked.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final TelnetStarterConfig that = (TelnetStarterConfig)o;

		return port == that.port && password.equals(that.password) && user.equals(that.user);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The port is folded in as its int value, followed by the user and password hashes,
		// matching the fields that equals compares.
		result = 31 * result + port;
		result = 31 * result + user.hashCode();
		result = 31 * result + password.hashCode();
		return result;
	}
}
