/*
 * Builds a ClientMessageEvent by reading a window and an atom, then twenty data bytes whose
 * grouping is chosen by the format value passed as eventDetail.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ClientMessageEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 *         Factory for ClientMessageEvent
 * 
 */
public class ClientMessageFactory extends EventFactoryBase
{
	/**
	 * Each layout covers the same twenty bytes: 20 single bytes, 10 shorts of 2 bytes, or 5 ints
	 * of 4 bytes.
	 */
	private static final int DATABYTES = 20;
	private static final int INT8S = 20;
	private static final int INT16S = 10;
	private static final int INT32S = 5;

	@Override
	public XEvent createEvent(@SuppressWarnings("UnusedParameters") final XServer server,
			final int eventDetail,
			final int eventSequence,
			@NotNull final ByteBuffer rawData)
	{
		XEvent xEvent;
		XID window;
		int atom;
		int i;
		Integer[] data;

		window = getWINDOW(rawData);
		atom = rawData.getInt();

		// Format 16 or 32 picks shorts or ints; any other value, 8 included, takes the byte path.
		// Values are sign-extended, so a byte 0xFF or a short 0xFFFF is stored as -1.
		switch (eventDetail)
		{
		case 16:
			data = new Integer[INT16S];

			for (i = 0; i < data.length; i++)
			{
				data[i] = (int) rawData.getShort();
			}
			break;
		case 32:
			data = new Integer[INT32S];

			for (i = 0; i < data.length; i++)
			{
				data[i] = rawData.getInt();
			}
			break;
		default:
			data = new Integer[DATABYTES];
			for (i = 0; i < data.length; i++)
			{
				data[i] = (int) rawData.get();
			}
			break;
		}
		xEvent = new ClientMessageEvent((short) eventDetail, window, atom, data);
		return (xEvent);
	}
}
