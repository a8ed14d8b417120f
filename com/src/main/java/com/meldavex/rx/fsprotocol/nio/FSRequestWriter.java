/*
 * Serializes a request envelope as a 4-byte header (major opcode, detail byte, 16-bit length in
 * quads) followed by the body bytes the envelope writes itself.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.request.FSRequestEnvelope;
import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

import org.jetbrains.annotations.NotNull;

final class FSRequestWriter
{
	public void write(@NotNull final FSRequestEnvelope envelope, final OutputBuffer<XByteBuffer> output)
	{
		writeRequestHeader(envelope, output);
		envelope.writeBody(output);
	}

	private void writeRequestHeader(final FSRequestEnvelope envelope, final OutputBuffer<XByteBuffer> output)
	{
		final XByteBuffer headerBuffer = output.need(4);
		final RawFontServerRequest rawRequest = envelope.getRequest();
		headerBuffer.putCARD8asInt(rawRequest.getMajorOpCodeNum());
		headerBuffer.putByte(rawRequest.getDetail());
		// Converts the envelope's size in bytes to quads by dropping the low two bits, so 12 bytes
		// writes 3 and 14 bytes also writes 3.
		final int sizeAsQuads = envelope.getSize() >> 2;
		headerBuffer.putCARD16(sizeAsQuads);
	}
}
