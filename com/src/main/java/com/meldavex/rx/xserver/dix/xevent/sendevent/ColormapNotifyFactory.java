/*
 * Builds a ColormapNotifyEvent from a SendEvent payload by reading, in order, a window, a
 * colormap, a one-byte flag and a one-byte installed state.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ColormapInstalledState;
import com.meldavex.rx.xserver.dix.xevent.ColormapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for ColormapNotifyEvent
 * 
 */
public class ColormapNotifyFactory extends EventFactoryBase
{

	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		XEvent xEvent;
		XID window, colormap;
		boolean tmpColormap;
		ColormapInstalledState colormapInstalledState;

		window = getWINDOW(rawData);
		colormap = getCOLORMAP(rawData);
		// getBOOL treats any nonzero byte as true, so 0x02 reads the same as 0x01.
		tmpColormap = getBOOL(rawData);
		// A state byte that verifyEnum does not recognize falls back to Uninstalled, so the event
		// is built with a non-null state in every case.
		if ((colormapInstalledState = Enumerations.verifyEnum(ColormapInstalledState.class, rawData.get())) == null)
		{
			colormapInstalledState = ColormapInstalledState.Uninstalled;
		}

		xEvent = new ColormapNotifyEvent(window, colormap, tmpColormap, colormapInstalledState);
		return (xEvent);
	}
}
