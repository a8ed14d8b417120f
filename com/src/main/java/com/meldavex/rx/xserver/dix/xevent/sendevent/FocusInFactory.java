/*
 * Builds a FocusInEvent for a sent event by letting FocusInOutData parse the detail code and the
 * raw buffer; the server and the sequence number are not used.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.FocusInEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class FocusInFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		FocusInOutData focusData=new FocusInOutData(eventDetail,rawData);
		return new FocusInEvent(focusData);
	}
}
