/*
 * Decodes a PropertyNotify event body into a PropertyNotifyEvent. The window, atom id, time and
 * state are read in that fixed order, since each read advances the buffer position. The atom id is
 * resolved through the server's atom table.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.PropertyNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class PropertyNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		XID window = getWINDOW(buffer);
		Atom atom = server.getGlobals().getAtomFactory().getAtom(buffer.getInt());
		int time = buffer.getInt();

		// When verifyEnum gives null for a state byte it does not map, the event carries
		// PropertyNewValue instead of failing.
		PropertyNotification state = Enumerations.verifyEnum(PropertyNotification.class, buffer.get());
		if (state == null)
			state = PropertyNotification.PropertyNewValue;

		return new PropertyNotifyEvent(window, atom, time, state);
	}
}
