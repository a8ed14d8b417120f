package com.meldavex.rx.fsprotocol.factory.reply;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Default entry point for reply lookup. Every call goes to CoreReplyVector, so a mapping change
 * there reaches every reader.
 */
public final class FSReplyVector implements IReplyVector
{
	/** The default singleton instance of the font server reply vector. */
	@NotNull
	private static final FSReplyVector	instance = new FSReplyVector();

	/** @return The default singleton instance of the font server reply vector. */
	public static FSReplyVector getDefault()
	{
		return instance;
	}
	
	/** The underlying reply vector. */
	private final IReplyVector	vector = CoreReplyVector.instance;

	/** Construct a font server reply vector. */
	private FSReplyVector() { }

	
	/**
	 * Create an reply factory for the reply.
	 *
	 * @param majorOpCode The request major code.
	 * @param minorOpCode The request minor code.
	 * @return The reply factory, or null if the request is not recognized.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IReplyFactory getFactory(final FSOpCode majorOpCode, final Enum minorOpCode)
	{
		// Both codes pass through unchanged. Null means there is no factory for the request.
		return vector.getFactory(majorOpCode, minorOpCode);
	}
}
