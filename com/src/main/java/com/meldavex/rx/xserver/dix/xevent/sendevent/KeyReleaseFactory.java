/*
 * Builds a KeyReleaseEvent for a sent event: KeyButtonPointerData parses the shared layout from
 * the buffer, and the detail, cast to short, is passed through unchanged.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.KeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class KeyReleaseFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		KeyButtonPointerData data=new KeyButtonPointerData(rawData);
		return new KeyReleaseEvent(server,(short)eventDetail, data);
	}
}
