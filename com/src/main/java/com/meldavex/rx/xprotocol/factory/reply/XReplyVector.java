/*
 * Builds reply envelopes from raw replies by finding a factory for each reply's major and minor
 * opcodes. A static map ties each known extension opcode to its per-extension vector, and a
 * default instance registers every entry of that map when the class loads. Each instance keeps its
 * own slot array filled through addExtension, and lookups go through an XReplyVectorUtil that
 * reads that live array. Connection-setup replies skip the lookup, and getLength builds and
 * releases a full envelope only to measure it.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVectorUtil;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class XReplyVector implements IReplyVector {

	public static final IReplyVector defaultCoreVector = CoreReplyVector.instance;
	/**
	 * Read-only after the static block below fills it; it is the source both for the default
	 * instance and for the one-argument addExtension.
	 */
	private static final Map<OpCode, IReplyVector> defaultExtensionVectors;

	static {
		final Map<OpCode, IReplyVector> map = new HashMap<OpCode, IReplyVector>();

		map.put(OpCode.BIG_REQUESTS, BigRequestsReplyVector.instance);
		map.put(OpCode.COMPOSITE, CompositeReplyVector.instance);
		map.put(OpCode.DAMAGE, DamageReplyVector.instance);
		map.put(OpCode.GLX, GLXReplyVector.instance);
		map.put(OpCode.GP_MIT_SHM, EmptyReplyVector.instance);
		map.put(OpCode.MIT_SHM, MITSharedMemoryReplyVector.instance);
		map.put(OpCode.MIT_SUNDRY_NONSTANDARD, MITSundryReplyVector.instance);
		map.put(OpCode.PSEUDO_REQUEST, EmptyReplyVector.instance);
		map.put(OpCode.RENDER, RenderReplyVector.instance);
		map.put(OpCode.REFLECTION_WINDOW_MANAGER, EmptyReplyVector.instance);
		map.put(OpCode.REFLECTION_INPUT_METHOD, EmptyReplyVector.instance);
		map.put(OpCode.SHAPE, ShapeReplyVector.instance);
		map.put(OpCode.XDIRECTACCESS, XDirectAccessReplyVector.instance);
		map.put(OpCode.XFIXES, XFixesReplyVector.instance);
		map.put(OpCode.XINPUT, XInputReplyVector.instance);
		map.put(OpCode.XTEST, XTestReplyVector.instance);
		map.put(OpCode.SYNC, SyncReplyVector.instance);
		map.put(OpCode.BIG_FONT, BigFontReplyVector.instance);
		map.put(OpCode.X_KEYBOARD, XKeyboardReplyVector.instance);
		map.put(OpCode.GENERIC_EVENT, XGenericEventReplyVector.instance);
		map.put(OpCode.RANDR, RandRReplyVector.instance);
		map.put(OpCode.XINERAMA, XineramaReplyVector.instance);
		map.put(OpCode.X_RESOURCE, XResourceReplyVector.instance);
		map.put(OpCode.XC_MISC, XcMiscReplyVector.instance); // XCMISC


		defaultExtensionVectors = Collections.unmodifiableMap(map);
	}

	public static XReplyVector getDefault() {
		return defaultReplyVector;
	}

	private static final XReplyVector defaultReplyVector;

	static {
		defaultReplyVector = new XReplyVector();

		for (final OpCode opCode: defaultExtensionVectors.keySet()) {
			defaultReplyVector.addExtension(opCode);
		}
	}

	/**
	 * Slots are indexed by XRequestVectorUtil.getExtensionIndex. An index outside 0 to 127 throws
	 * ArrayIndexOutOfBoundsException, and an empty slot makes lookups return null.
	 */
	private final IReplyVector[] extensionVectors = new IReplyVector[128];

	/**
	 * Returns the field itself, so extensions added after construction are seen by later lookups.
	 */
	private final XReplyVectorUtil util = new XReplyVectorUtil() {
		@Override
		protected IReplyVector[] getExtensionVectors() {
			return extensionVectors;
		}
	};

	public XReplyVector() {
	}

	/**
	 * Accepts only opcodes that are keys of the static map; any other opcode gets an
	 * IllegalArgumentException.
	 */
	public void addExtension(final OpCode opCode) {
		final IReplyVector vector = defaultExtensionVectors.get(opCode);
		if (vector == null) throw new IllegalArgumentException(
			"RXA has no reply vector defined for this extension OpCode: " + opCode
		);

		addExtension(opCode, vector);
	}

	public void addExtension(final OpCode opCode, @NotNull final IReplyVector vector) {
		final int extensionIndex = XRequestVectorUtil.getExtensionIndex(opCode);
		// A second call that maps to the same index replaces the earlier vector.
		extensionVectors[extensionIndex] = vector;
	}

	@Override
	public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode) {
		return util.getFactory(majorOpCode, minorOpCode);
	}

	public XResponseEnvelope createEnvelope(final int serverIndex, final RawReply rawReply) {
		final XResponseEnvelope envelope;
		final OpCode opCode = rawReply.getMajorOpCode();
		// Connection-setup replies are cast to RawConnectionSetupReply and never consult the
		// factory table.
		if (opCode == OpCode.CONNECTION_SETUP) {
			envelope = new ConnectionSetupReplyEnvelope((RawConnectionSetupReply)rawReply, serverIndex);
		} else {
			final IReplyFactory factory = getFactory(rawReply.getMajorOpCode(), rawReply.getMinorOpCode());
			if (factory != null) {
				envelope = factory.create(serverIndex, rawReply);
			} else {
				throw new IllegalStateException("No factory for reply: " + rawReply);
			}
		}

		return envelope;
	}

	public int getLength(final RawReply rawReply) {
		// Index -1 is passed because the envelope is used only for its size. A 44-byte envelope
		// gives (44 - 32) >> 2 = 3, and release runs even if getSize throws.
		final XResponseEnvelope fullEnvelope = createEnvelope(-1, rawReply);
		try {
			// reply length in 4-byte units beyond the 32-byte header
			return (fullEnvelope.getSize() - 32) >> 2;
		} finally {
			fullEnvelope.release();
		}
	}

	public IReplyVector[] copyExtensionVectors() {
		// This is a shallow copy: editing the returned array leaves this vector's slots unchanged,
		// but the vectors themselves are shared.
		return Arrays.copyOf(extensionVectors, extensionVectors.length);
	}
}
