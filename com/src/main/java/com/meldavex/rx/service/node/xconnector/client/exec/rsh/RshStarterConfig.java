/*
 * Holds the rsh user pair for an exec starter on top of the base exec settings: the local user
 * name the caller claims and the remote account the command runs as. Both names are set once in
 * the constructor and take part in equality and hashing after the base fields.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.rsh;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.service.node.xconnector.client.Command;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterConfig;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RshStarterConfig extends ExecStarterConfig
{
	@NotNull
	private final String localUser;
	@NotNull
	private final String remoteUser;

	public RshStarterConfig(final UUID originType, final UUID originId, final String title,
	                        final String host,
	                        final String nonlatinStringEncoding,
	                        final Command command,
	                        @NotNull final String localUser,
	                        @NotNull final String remoteUser)
	{
		super(originType, originId, title, host, nonlatinStringEncoding, command);
		this.localUser = localUser;
		this.remoteUser = remoteUser;
	}

	@Override
	public ConnectionType getConnectionType()
	{
		return ConnectionType.RSH;
	}

	@NotNull
	public String getLocalUser()
	{
		return localUser;
	}

	@NotNull
	public String getRemoteUser()
	{
		return remoteUser;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		RshStarterConfig that = (RshStarterConfig) o;

		// Equal only if the base settings and both user names match; a swapped local and remote
		// user counts as different.
		return localUser.equals(that.localUser) &&
		       remoteUser.equals(that.remoteUser);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + localUser.hashCode();
		// Example: super hash 0, local hash 1 and remote hash 2 give 31*0+1 = 1, then 31*1+2 = 33.
		// With the names swapped the result is 31*2+1 = 63, so order matters here too.
		result = 31 * result + remoteUser.hashCode();
		return result;
	}
}
