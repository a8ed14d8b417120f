/*
 * Reads a mapping-type byte, a keycode and a count from the buffer and builds a
 * MappingNotifyEvent.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.MappingType;
import com.meldavex.rx.xserver.dix.xevent.MappingNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class MappingNotifyFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		// verifyEnum yields null when the byte matches no MappingType.
		MappingType request = Enumerations.verifyEnum(MappingType.class,rawData.get());

		// An unknown request value falls back to Modifier
		if (request==null) request=MappingType.Modifier;

		// Both 8-bit fields are still read when the type byte was unknown, so later reads start at
		// the right position.
		int keyCode = getCARD8(rawData);
		int count = getCARD8(rawData);
		return new MappingNotifyEvent(request, keyCode, count);
	}
}
