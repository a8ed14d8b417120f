package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 * 
 * Factory for ButtonReleaseEvent
 * 
 */
public class ButtonReleaseFactory extends EventFactoryBase
{
	/**
	 * eventSequence is ignored. The detail is narrowed to short and passed on with the fields that
	 * KeyButtonPointerData reads from rawData.
	 */
	@Override
	public XEvent createEvent(XServer server, final int eventDetail, final int eventSequence, @NotNull final ByteBuffer rawData)
	{
		KeyButtonPointerData object;

		object = new KeyButtonPointerData(rawData);
		return (new ButtonReleaseEvent(server, (short) eventDetail, object));
	}

}
