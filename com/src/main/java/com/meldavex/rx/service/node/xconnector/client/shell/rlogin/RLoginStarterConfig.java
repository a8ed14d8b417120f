/*
 * Holds the rlogin settings on top of the shared shell settings: the local and remote user names,
 * and a password kept in a SensitiveCharSequence so clear() can wipe it. equals and hashCode
 * extend the superclass versions with these three fields, so two configs match only when every
 * shared field and every rlogin field matches.
 */
package com.meldavex.rx.service.node.xconnector.client.shell.rlogin;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.InteractiveCommand;
import com.meldavex.rx.service.node.xconnector.client.shell.ShellStarterConfig;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RLoginStarterConfig extends ShellStarterConfig {

	@NotNull private final String localUser;
	@NotNull private final String remoteUser;
	@NotNull private final SensitiveCharSequence password;

	public RLoginStarterConfig(final UUID definitionId, final UUID instanceId, final String title, final String host,
							   final String remoteWMCharset, final List<InteractiveCommand> commands, final int promptTimeout, final boolean neverCloseConnection,
							   @NotNull final String localUser, @NotNull final String remoteUser, final CharSequence password) {
		super(definitionId, instanceId, title, host, remoteWMCharset, commands, promptTimeout, neverCloseConnection);
		this.localUser = localUser;
		this.remoteUser = remoteUser;
		// The password is wrapped rather than stored as given, so clear() and getPassword both act
		// on the wrapper.
		this.password = new SensitiveCharSequence(password);
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.RLOGIN;
	}

	@NotNull
	public String getLocalUser() {
		return localUser;
	}

	@NotNull
	public String getRemoteUser() {
		return remoteUser;
	}

	@NotNull
	public CharSequence getPassword() {
		return password;
	}

	@Override
	public void clear() {
		super.clear();
		// The shared clear runs first, then the password wrapper is wiped; the user names are
		// kept.
		password.clear();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The exact class comparison means a subclass instance never equals an
		// RLoginStarterConfig, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RLoginStarterConfig that = (RLoginStarterConfig)o;

		return localUser.equals(that.localUser) && password.equals(that.password) && remoteUser.equals(that.remoteUser);
	}

	@Override
	public int hashCode() {
		// Starts from the superclass hash and folds in the same three fields that equals compares,
		// multiplying by 31 at each step, so equal configs hash alike.
		int result = super.hashCode();
		result = 31 * result + localUser.hashCode();
		result = 31 * result + remoteUser.hashCode();
		result = 31 * result + password.hashCode();
		return result;
	}
}
