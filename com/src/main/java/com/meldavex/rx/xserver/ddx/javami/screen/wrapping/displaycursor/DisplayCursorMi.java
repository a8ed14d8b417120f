package com.meldavex.rx.xserver.ddx.javami.screen.wrapping.displaycursor;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.dix.screen.IScreen;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DisplayCursorMi extends DisplayCursorBase
{
	public DisplayCursorMi(@NotNull IScreen screen)
	{
		super(screen);
	}

	@Override
	protected void displayLastCursor()
	{
		//
		// Identify the top level windows which our cursor hierarchy is associated with.
		// There is only one cursor top level window for mi.
		//
		List<IXWindowPresentation> windows = new ArrayList<>(1);
		// The root window is always the single top-level window, so the list has exactly one
		// entry.
		windows.add(this.getScreen().getRootWindow().getDDXWindow().getPresentation());
		assert lastCursor != null;
		lastCursor.setTopLevelWindows(windows);
	}

}
