/*
 * Decodes the fields shared by focus-in and focus-out events: the detail code, then a window ID
 * and a mode byte taken from the buffer's current position.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class FocusInOutData {
	@NotNull
	public final EnterLeaveDetail elDetail;
	@NotNull
	public final XID eventID;
	@NotNull
	public final NotifyMode mode;

	public FocusInOutData(int eventDetail, @NotNull ByteBuffer buffer) {
		elDetail = EnterLeaveNotifyData.getEnterLeaveDetail(eventDetail);
		eventID = EventFactoryBase.getWINDOW(buffer);
		// The mode byte must be read after the window ID because both are consumed in sequence
		// from the same buffer.
		byte modeByte=buffer.get();

		mode = EnterLeaveNotifyData.getNotifyMode(modeByte);
	}
}
