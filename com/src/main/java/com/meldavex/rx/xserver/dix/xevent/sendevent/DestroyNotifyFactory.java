package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.DestroyNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.NotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for DestroyNotifyEvent
 * 
 */
public class DestroyNotifyFactory extends EventFactoryBase
{

	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		NotifyEvent xEvent;
		XID eventWindow, window;
		
		// The first window is where the event is reported. The second is the destroyed window,
		// which the event itself holds.
		eventWindow = getWINDOW(rawData);
		window = getWINDOW(rawData);
		xEvent = new DestroyNotifyEvent(window);
		
		//Published the event for the event window
		xEvent.setEventWindow(eventWindow);  
		
		return (xEvent);
	}
}
