/*
 * An RXError with a fixed resource key whose single parameter is the topic string, which also
 * joins the base state in equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The requested help topic could not be found.
 */
public class HelpTopicNotFoundError extends RXError
{
	@NotNull private static final String KEY = "ERROR_HelpTopicNotFound";  // NON-NLS

	/**
	 * Must not be null; equals and hashCode call it directly.
	 */
	@NotNull private final String topic;

	public HelpTopicNotFoundError(@NotNull final String topic)
	{
		this.topic = topic;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		// The topic is at index 0.
		return new Object[]{topic};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final HelpTopicNotFoundError that = (HelpTopicNotFoundError) o;

		return topic.equals(that.topic);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Base hash 1 and topic hash 4 give 35.
		result = 31 * result + topic.hashCode();
		return result;
	}
}
