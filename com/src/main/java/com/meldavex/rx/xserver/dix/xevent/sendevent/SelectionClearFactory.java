/*
 * Decodes a SelectionClear event body into a SelectionClearEvent from the time, the owner window
 * and the selection atom. The atom id is resolved through the server's atom table.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.SelectionClearEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class SelectionClearFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		// The time comes before the window here, so these reads must keep this order or every
		// field shifts.
		int time = buffer.getInt();
		XID owner = getWINDOW(buffer);
		Atom selection = server.getGlobals().getAtomFactory().getAtom(buffer.getInt());
		return new SelectionClearEvent(time, owner, selection);
	}
}
