/*
 * Holds the rexec login for an exec starter on top of the base exec settings: a user name and a
 * password kept in a SensitiveCharSequence. The password wrapper is created once in the
 * constructor and cleared by clear() along with the base state. It takes part in equality and
 * hashing together with the user.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.rexec;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.Command;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterConfig;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RExecStarterConfig extends ExecStarterConfig
{
	@NotNull
	private final String user;
	@NotNull
	private final SensitiveCharSequence password;

	public RExecStarterConfig(final UUID originType, final UUID originId, final String title,
	                          final String host, final String nonlatinStringEncoding,
	                          final Command command, @NotNull final String user, final CharSequence password)
	{
		super(originType, originId, title, host, nonlatinStringEncoding, command);
		this.user = user;
		// The caller's CharSequence is wrapped here, and getPassword returns this wrapper rather
		// than the argument passed in.
		this.password = new SensitiveCharSequence(password);
	} 

	@Override
	public ConnectionType getConnectionType()
	{
		return ConnectionType.REXEC;
	}

	@NotNull
	public String getUser()
	{
		return user;
	}

	@NotNull
	public CharSequence getPassword()
	{
		return password;
	}

	@Override
	public void clear() {
		super.clear();
		// The field is final, so after clear() getPassword still returns this same wrapper object.
		password.clear();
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

		RExecStarterConfig that = (RExecStarterConfig) o;

		if (!password.equals(that.password))
		{
			return false;
		}
		if (!user.equals(that.user))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + user.hashCode();
		// Example: super hash 1, user hash 2 and password hash 3 give 31*1+2 = 33, then 31*33+3 =
		// 1026.
		result = 31 * result + password.hashCode();
		return result;
	}
}
