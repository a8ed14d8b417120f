package com.meldavex.rx.fsprotocol.factory.event;

import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds lookup by the numeric protocol event code on top of EventVector. All enum lookups go to
 * EventVector unchanged.
 */
public final class FSEventVector implements IEventVector
{
	/** The default singleton instance of the font server event vector. */
	@NotNull
	private static final FSEventVector	instance = new FSEventVector();

	/** @return The default singleton instance of the font server event vector. */
	public static FSEventVector getDefault()
	{
		return instance;
	}

	/** The underlying event vector. */
	private final IEventVector	vector = EventVector.instance;

	/** Construct a font server event vector. */
	private FSEventVector() { }

	
	/**
	 * Create an event factory for the protocol event code.
	 *
	 * @param eventCodeNum The event code.
	 * @return The event factory, or null if the event code is not recognized.
	 */
	public IEventFactory getFactory(final int eventCodeNum)
	{
		// The lookup is marked nullable. Returning early for an unknown number keeps a null code
		// out of the switch in EventVector.
		final FSEventCode eventCode = getEventCodeForProtocol(eventCodeNum);
		if (eventCode == null)
			return null;
		return vector.getFactory(eventCode);
	}

	@Override
	public IEventFactory getFactory(final FSEventCode eventCode)
	{
		return vector.getFactory(eventCode);
	}

	@Nullable
	private FSEventCode getEventCodeForProtocol(final int eventCode)
	{
		return FSEventCode.getEventCode(eventCode);
	}
}
