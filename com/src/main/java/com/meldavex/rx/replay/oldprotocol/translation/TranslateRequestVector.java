package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * A vendor of factories for translating requests from an older source format into a new output format.
 *
 */
public abstract class TranslateRequestVector implements IRequestVector {

	// After construction, this should be treated like an unchanging array.
	@NotNull
	protected final TranslateRequestFactory[] vector;

	public TranslateRequestVector(int extensionOpCodeCount) {
		// Slots are indexed by the unsigned minor op code. Minor codes at or beyond
		// extensionOpCodeCount always fall through to the default vector.
		vector = new TranslateRequestFactory[extensionOpCodeCount];
	}

	@Override
	public final IRequestFactory getFactory(final OpCode majorOpCode, final byte minorOpCode) {
		IRequestFactory factory = null;
		// The mask reads the byte as 0..255. For example, (byte) 0x90 is -112 signed but 144 after
		// masking, so it never becomes a negative index.
		final int minorOpCodeNum = 0xFF & minorOpCode;
		if (minorOpCodeNum < vector.length) {
			factory = vector[minorOpCodeNum];
		}
		if (factory == null) {
			// Empty or out-of-range slots are delegated with the original signed minor byte.
			factory = getDefaultExtensionRequestVector().getFactory(majorOpCode, minorOpCode);
		}
		return factory;
	}

	/**
	 * @return The default vector to use for handling extended requests, if not handled here locally
	 */
	protected abstract IRequestVector getDefaultExtensionRequestVector();
}
