package com.meldavex.rx.session.forwarder.flush;

/**
 * FlushManager flushes at once for IMMEDIATE, applies coalescing for NORMAL, and ignores NEVER.
 */
public enum FlushPriority
{
	/**
	 * Indicates the flusher should be flushed immediately regardless of any current flushing state.
	 */
	IMMEDIATE,
	/**
	 * Indicates the flusher should be flushed following the rules determined by the flush policy.
	 */
	NORMAL,
	/**
	 * Indicates the flusher should not be flushed when this flush trigger is encountered.
	 */
	NEVER
}
