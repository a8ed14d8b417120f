package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.EnterNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 * 
 * Factory for EnterNotifyEvent
 * 
 */
public class EnterNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		EnterLeaveNotifyData object;

		// The raw detail goes to the data object, which decodes it as EnterLeaveDetail. The
		// sequence is unused.
		object = new EnterLeaveNotifyData(eventDetail, rawData);
		return (new EnterNotifyEvent(server, object));
	}

}
