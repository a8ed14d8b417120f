/*
 * Decodes a SelectionNotify event body into a SelectionNotifyEvent. It reads the time and the
 * requestor window, then three consecutive atom ids, which are resolved through a single atom
 * table reference.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.SelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class SelectionNotifyFactory extends EventFactoryBase
{
	@Override
	public XEvent createEvent(@NotNull XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer buffer)
	{
		// time (card32), requestor window, selection (atom), target (atom), property (atom)
		int time = buffer.getInt();
		XID requestor = getWINDOW(buffer);

		// The table is fetched once and reused for all three lookups. Each getInt advances the
		// buffer by four bytes, so selection, target and property must be read in this order.
		IAtomTable atomFactory = server.getGlobals().getAtomFactory();
		Atom selection = atomFactory.getAtom(buffer.getInt());
		Atom target = atomFactory.getAtom(buffer.getInt());
		Atom property = atomFactory.getAtom(buffer.getInt());

		return new SelectionNotifyEvent(time, requestor, selection, target, property);
	}
}
