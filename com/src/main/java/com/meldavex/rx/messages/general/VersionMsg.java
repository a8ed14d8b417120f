/*
 * An RXMsg with a fixed resource key whose one parameter is the version string, which also decides
 * equality and hashing together with the base state.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * The product version.
 */
public class VersionMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_Version";  // NON-NLS

	/**
	 * Must not be null; equals and hashCode use it directly.
	 */
	@NotNull private final String version;

	public VersionMsg(@NotNull final String version)
	{
		this.version = version;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		return new Object[]{version};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		// Exact class match, so subclasses never compare equal.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final VersionMsg that = (VersionMsg) o;

		return version.equals(that.version);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + version.hashCode();
		return result;
	}
}
