/*
 * Pairs an X Visual on a given screen number with optional GLX surface attributes in final fields,
 * with equality and hashing over all three fields.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.Visual;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLXVisualConfig implements Serializable
{
	public GLXVisualConfig (@NotNull Visual visual, int screenNum, @Nullable GLXSurfaceAttributes attr)
	{
		this.visual = visual;
		this.screenNum = screenNum;
		this.attr = attr;
	}

	@Nullable
	public GLXSurfaceAttributes getAttr ()
	{
		return attr;
	}

	public String toString ()
	{
		final StringBuilder builder = new StringBuilder ();
		// Null attributes print as "null" through StringBuilder.
		builder.append ("GLX ").append (visual).append (' ').append (attr);
		return builder.toString ();
	}

	@NotNull
	public Visual getVisual ()
	{
		return visual;
	}

	public int getScreenNum ()
	{
		return screenNum;
	}

	@Override
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null || getClass () != o.getClass ()) return false;

		GLXVisualConfig that = (GLXVisualConfig) o;

		if (screenNum != that.screenNum) return false;
		if (!visual.equals (that.visual)) return false;
		// Two configs without attributes are equal when their screen number and visual match.
		return attr != null ? attr.equals (that.attr) : that.attr == null;

	}

	@Override
	public int hashCode ()
	{
		int result = attr != null ? attr.hashCode () : 0;
		result = 31 * result + visual.hashCode ();
		result = 31 * result + screenNum;
		return result;
	}

	@NotNull
	private final Visual visual;
	private final int screenNum;
	@Nullable
	private final GLXSurfaceAttributes attr;
}
