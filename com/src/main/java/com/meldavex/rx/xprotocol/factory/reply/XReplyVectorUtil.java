/*
 * Splits factory lookup between core and extension opcodes. Core opcodes always go to
 * XReplyVector's shared core vector; extension opcodes index the array that a subclass supplies
 * through getExtensionVectors.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.factory.request.XRequestVectorUtil;
import com.meldavex.rx.xserver.protocol.OpCode;

public abstract class XReplyVectorUtil implements IReplyVector {

	protected abstract IReplyVector[] getExtensionVectors();

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		final IReplyFactory result;
		if (XRequestVectorUtil.isCoreOpCode(majorOpCode)) {
			result = XReplyVector.defaultCoreVector.getFactory(majorOpCode, minorOpCode);
		} else {
			final int extensionIndex = XRequestVectorUtil.getExtensionIndex(majorOpCode);
			final IReplyVector subVector = getExtensionVectors()[extensionIndex];
			if (subVector != null) {
				result = subVector.getFactory(majorOpCode, minorOpCode);
			} else {
				// An unregistered extension slot gives null instead of an exception.
				result = null;
			}
		}
		return result;
	}
}
