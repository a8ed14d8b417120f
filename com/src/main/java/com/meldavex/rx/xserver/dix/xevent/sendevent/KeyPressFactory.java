/*
 * Builds a KeyPressEvent for a sent event: KeyButtonPointerData parses the shared layout from the
 * buffer, and the detail, cast to short, is passed through unchanged.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class KeyPressFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		KeyButtonPointerData data=new KeyButtonPointerData(rawData);
		return new KeyPressEvent(server,(short)eventDetail, data);
	}
}
