package com.meldavex.rx.xserver.ddx.javami.screen.wrapping.displaycursor;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DisplayCursorMWM extends DisplayCursorBase
{
	
	public DisplayCursorMWM(@NotNull IScreen screen)
	{
		super(screen);
	}

	@Override
	protected void displayLastCursor()
	{
		//
		// Identify the top level windows which our cursor hierarchy is associated with:
		// every viewable child of the root window.
		//
		List<IXWindowPresentation> windows = new ArrayList<>();
		// Only viewable children of the root count, in first-to-last order. A window that is not
		// viewable does not get the cursor.
		Window rootWin = getScreen().getRootWindow();
		for (Window child : rootWin.childrenFirstToLast())
		{
			if (child.isViewable())
				windows.add(child.getDDXWindow().getPresentation());
		}
		// Holds because displayCursor only calls this with a cursor set.
		assert lastCursor != null;
		lastCursor.setTopLevelWindows(windows);

	}

}
