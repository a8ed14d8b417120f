/*
 * Provides one shared factory that yields null for every event, which matches the interface's null
 * result for events that cannot be created.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class does nothing but return null.
 */
public class InvalidEventFactory implements IEventFactory {
	/**
	 * Shared instance; the constructor is private, so callers use this one.
	 */
	@NotNull
	public static final IEventFactory instance = new InvalidEventFactory();

	private InvalidEventFactory() {
	}

	@Override
	@Nullable
	public XEvent createEvent(XServer server, int eventDetail, int eventSequence, ByteBuffer rawData) {
		return null;
	}
}
