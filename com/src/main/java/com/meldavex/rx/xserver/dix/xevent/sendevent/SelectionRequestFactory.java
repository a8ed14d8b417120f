/*
 * Decodes a SelectionRequest event body into a SelectionRequestEvent. It has the same
 * time-then-atoms layout as SelectionNotify, with an owner window placed before the requestor.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.SelectionRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class SelectionRequestFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		int time = buffer.getInt();
		// Owner and requestor are both windows read back to back, so swapping these two lines
		// would swap their roles without any read error.
		XID owner = getWINDOW(buffer);
		XID requestor = getWINDOW(buffer);

		IAtomTable atomFactory = server.getGlobals().getAtomFactory();
		Atom selection = atomFactory.getAtom(buffer.getInt());
		Atom target = atomFactory.getAtom(buffer.getInt());
		Atom property = atomFactory.getAtom(buffer.getInt());

		return new SelectionRequestEvent(time, owner, requestor, selection, target, property);
	}
}
