/*
 * Base for cursor displays that remember the last cursor shown and let a subclass push it to its
 * windows. displayCursor stores the cursor and calls displayLastCursor only when it is non-null,
 * so subclasses may rely on lastCursor being set. Timer events are ignored, and no subclass can
 * change that.
 */
package com.meldavex.rx.xserver.ddx.javami.screen.wrapping.displaycursor;

import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DisplayCursorBase extends ADisplayCursor
{
	@Nullable
	protected CursorAnimatorSingle lastCursor = null;

	public DisplayCursorBase(@NotNull IScreen screen)
	{
		super(screen.getDisplayCursorChain());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		DisplayCursorBase that = (DisplayCursorBase) o;

		// Two instances are equal only when their superclass parts match and both last cursors are
		// null or equal.
		if (lastCursor != null ? !lastCursor.equals(that.lastCursor) : that.lastCursor != null) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (lastCursor != null ? lastCursor.hashCode() : 0);
		return result;
	}

	@Override
	public final void timerEvent(int eventSerialNumber)
	{
		// do nothing
	}

	@Override
	public void displayCursor(ICursor cursor)
	{
		// The cast requires a CursorAnimatorSingle; any other ICursor type throws here, while null
		// just clears the stored cursor.
		lastCursor = (CursorAnimatorSingle) cursor;
		if( lastCursor != null )
		{
			displayLastCursor();
		}
	}

	protected abstract void displayLastCursor();

}
