/*
 * Builds a LeaveNotifyEvent for a sent event by parsing the detail and the buffer through
 * EnterLeaveNotifyData; the server is passed on to the event, and the sequence number is ignored.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.LeaveNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class LeaveNotifyFactory extends EventFactoryBase {
	@Override
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
		EnterLeaveNotifyData data=new EnterLeaveNotifyData(eventDetail,rawData);
		return new LeaveNotifyEvent(server,data);
	}

}
