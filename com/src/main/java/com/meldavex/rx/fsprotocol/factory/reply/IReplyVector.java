package com.meldavex.rx.fsprotocol.factory.reply;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

/**
 * The font server reply factory vector vends reply factories based on their readers. The factories translate raw objects to network-level objects and vice versa.
 */
public interface IReplyVector
{
	/**
	 * Create an reply factory for a request.
	 *
	 * @param majorOpCode The protocol major code.
	 * @param minorOpCode The protocol minor code.
	 * @return The reply factory, or null if the code/minor code combination is not recognized.
	 */
	@SuppressWarnings("rawtypes")
	IReplyFactory getFactory(final FSOpCode majorOpCode, final Enum minorOpCode);
}
