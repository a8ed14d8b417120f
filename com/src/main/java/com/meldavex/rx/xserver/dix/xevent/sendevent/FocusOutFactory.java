/*
 * Builds a FocusOutEvent for a sent event from the same FocusInOutData parse that the focus-in
 * factory uses; only the event class differs, and server and sequence are ignored.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.FocusOutEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class FocusOutFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		FocusInOutData focusData=new FocusInOutData(eventDetail,rawData);
		return new FocusOutEvent(focusData);
	}
}
