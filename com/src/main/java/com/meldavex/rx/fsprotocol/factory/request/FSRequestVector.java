package com.meldavex.rx.fsprotocol.factory.request;

import com.meldavex.rx.fsprotocol.envelope.request.FSRequestEnvelope;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Default entry point for request lookup, delegating to CoreRequestVector. It also adds a helper
 * that wraps a raw request in its envelope.
 */
public final class FSRequestVector implements IRequestVector
{
	/** The default singleton instance of the font server request vector. */
	@NotNull
	private static final FSRequestVector	instance = new FSRequestVector();

	/** @return The default singleton instance of the font server request vector. */
	public static FSRequestVector getDefault()
	{
		return instance;
	}
	
	/** The underlying request vector. */
	private final IRequestVector	vector = CoreRequestVector.instance;

	/** Construct a font server request vector. */
	private FSRequestVector() { }

	
	/**
	 * Create an request factory for the request code number.
	 *
	 * @param code The request code number.
	 * @param detailByte The detail byte associated with the major opcode,
	 * @return The request factory, or null if the request code is not recognized.
	 */
	@Override
	public IRequestFactory getFactory(final FSOpCode code, final byte detailByte)
	{
		return vector.getFactory(code, detailByte);
	}
	
	/**
	 * Create a request envelope.
	 *
	 * @param sequenceNumber The sequence number of the request.
	 * @param rawRequest The raw font server request.
	 * @return The request envelope.
	 * @throws IllegalStateException If no factory is found for the raw request.
	 */
	public FSRequestEnvelope createEnvelope(final long sequenceNumber, final RawFontServerRequest rawRequest)
	{
		@SuppressWarnings("rawtypes")
		final IRequestFactory factory = getFactory(rawRequest.getMajorOpCode(), (byte)rawRequest.getDetail());
		if (factory != null)
			return factory.create(sequenceNumber, rawRequest);

		// Throwing here, instead of returning null, keeps a request that has no envelope from
		// reaching the writer.
		throw new IllegalStateException("No factory for request: " + rawRequest);
	}
}
