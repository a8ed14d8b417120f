/*
 * Parses the common layout of key, button and motion events from the buffer: timestamp, root,
 * event and child windows, four signed coordinates, a 16-bit mask and a same-screen byte, read
 * strictly in that order.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.nio.ByteBuffer;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class KeyButtonPointerData {
	public final int timestamp;
	@NotNull
	public final XID root;
	@NotNull
	public final XID event;
	@NotNull
	public final XID child;
	public final short rootX;
	public final short rootY;
	public final short eventX;
	public final short eventY;
	@NotNull
	public final Set<ModifierKeyOrButton> state;
	protected byte sameScreenByte;	// public field is (re)set from this after reading args
	public boolean sameScreen;

	protected KeyButtonPointerData(@NotNull ByteBuffer rawData) {
		timestamp = rawData.getInt();
		root = EventFactoryBase.getWINDOW(rawData);
		event = EventFactoryBase.getWINDOW(rawData);
		child = EventFactoryBase.getWINDOW(rawData);

		rootX = rawData.getShort();
		rootY = rawData.getShort();
		eventX = rawData.getShort();
		eventY = rawData.getShort();
		// The 16-bit value is turned into a set of ModifierKeyOrButton flags by
		// Enumerations.toEnumSet.
		state = Enumerations.<ModifierKeyOrButton>toEnumSet(ModifierKeyOrButton.class, EventFactoryBase.getCARD16(rawData));
		sameScreenByte = rawData.get();
		// Any nonzero byte counts as true, so both 0x01 and 0xFF give true.
		sameScreen = sameScreenByte != 0;
	}
}
