/*
 * Extends the key/button/pointer payload with enter/leave fields. The detail comes from the
 * event's detail value, the mode from the byte the superclass already consumed, and the next byte
 * supplies the same-screen and focus bits.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 * 
 *         EnterLeaveNotifyData
 * 
 */
public class EnterLeaveNotifyData extends KeyButtonPointerData
{

	@NotNull
	public final EnterLeaveDetail elDetail;

	@NotNull
	public final NotifyMode mode;
	public final boolean focus;

	/**
	 * Maps a detail value to EnterLeaveDetail and uses Ancestor when verifyEnum gives null.
	 */
	@NotNull
	public static EnterLeaveDetail getEnterLeaveDetail(final int eventDetail)
	{
		EnterLeaveDetail tempDetail;
		EnterLeaveDetail retDetail;
		
		if (((tempDetail = Enumerations.verifyEnum(EnterLeaveDetail.class, eventDetail)) == null))
		{
			retDetail = EnterLeaveDetail.Ancestor;
		}
		else
		{
			retDetail = tempDetail;
		}
		
		return (retDetail);
	}

	
	/**
	 * Uses the same fallback pattern, with Normal as the default mode.
	 */
	@NotNull
	public static NotifyMode getNotifyMode(final byte rawValue)
	{
		NotifyMode tempMode;
		NotifyMode retMode;
		
		if (((tempMode = Enumerations.verifyEnum(NotifyMode.class, rawValue)) == null))
		{
			retMode = NotifyMode.Normal;
		}
		else
		{
			retMode = tempMode;
		}
		
		return (retMode);
	}
	
	public EnterLeaveNotifyData(final int eventDetail, @NotNull final ByteBuffer rawData)
	{
		super(rawData);

		elDetail  = getEnterLeaveDetail(eventDetail);
		// The byte read by the superclass as same-screen is the mode byte here
		mode = getNotifyMode(sameScreenByte);
		
		// mode has to be derived before this line, because the flags byte overwrites
		// sameScreenByte and the mode byte would be lost.
		sameScreenByte = rawData.get();
		// Bit 0x2 is same-screen and bit 0x1 is focus: 0x03 sets both, 0x02 sets only sameScreen.
		sameScreen = ((sameScreenByte & 0x2) != 0);
		focus = ((sameScreenByte & 0x1) != 0);
	}

}
