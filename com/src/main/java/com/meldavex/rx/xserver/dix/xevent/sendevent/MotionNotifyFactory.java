package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * This factory creates a {@link MotionNotifyEvent} for the XSendEvent method.
 * The detail (is_hint) value is passed through unchanged.
 */
public class MotionNotifyFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		KeyButtonPointerData data=new KeyButtonPointerData(rawData);
		// The detail is the hint flag, and the short cast keeps it unchanged; the pointer data
		// layout is shared with the key events.
		return new MotionNotifyEvent(server,(short)eventDetail,data);
	}
}
