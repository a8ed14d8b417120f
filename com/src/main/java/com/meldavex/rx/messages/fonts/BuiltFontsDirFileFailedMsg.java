/*
 * An RXMsg with a fixed resource key whose one parameter is an optional detail string, which also
 * decides equality and hashing together with the base class state.
 */
package com.meldavex.rx.messages.fonts;

import com.meldavex.rx.messages.RXMsg;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Building the fonts.dir file failed.
 */
public class BuiltFontsDirFileFailedMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_BuiltFontsDirFileFailed";  // NON-NLS

	/**
	 * Null is allowed; Objects.equals treats two null details as equal.
	 */
	@Nullable private final String details;

	public BuiltFontsDirFileFailedMsg(@Nullable final String details)
	{
		this.details = details;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		return new Object[]{details};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final BuiltFontsDirFileFailedMsg that = (BuiltFontsDirFileFailedMsg) o;

		return Objects.equals(details, that.details);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Objects.hashCode turns null into 0, so a base hash of 2 gives 62.
		result = 31 * result + Objects.hashCode(details);
		return result;
	}
}
