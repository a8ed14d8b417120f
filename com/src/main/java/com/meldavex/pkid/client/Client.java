package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.reply.Reply;
import com.meldavex.pkid.protocol.request.Request;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Encapsulates a connection between this program and the PKI Services Manager instance's listening port. The
 * connection is opened by {@link ClientFactory#create()}; all subsequent calls are encoded and sent over the
 * connection.
 * <p>
 * All certificate validation requests and service requests are ultimately sent along the connection encapsulated with
 * this class.
 * <p>
 * A {@link Client} instance may be safely used by multiple threads because calls to {@link #send(Request)} are blocking
 * and synchronized.
 * <p>
 * To establish client connections, use of the {@link ClientFactory} object is recommended.
 *
 */
final class Client {
	/**
	 * The {@link ASN1OutputStream} to write requests to.
	 */
	private final ASN1OutputStream output;

	/**
	 * The {@link ASN1InputStream} to read replies from.
	 */
	private final ASN1InputStream input;

	/**
	 * The encoder used to encode requests from an object state to an ASN.1 encoded block.
	 */
	private final Encoder encoder;

	/**
	 * Decoder used to decode replies from ASN.1 encoded blocks to an object state.
	 */
	private final Decoder decoder;

	/**
	 * Constructs a <code>Client</code> object that will use the specified I/O streams to encode
	 * requests and decode replies.
	 *
	 * @param output
	 *            The output stream.
	 * @param input
	 *            The input stream.
	 * @param encoder
	 *            The request encoder.
	 * @param decoder
	 *            The reply decoder.
	 */
	Client(final ASN1OutputStream output, final ASN1InputStream input, final Encoder encoder, final Decoder decoder) {
		// The Client owns these streams from here on, and close() closes both.
		this.output = output;
		this.input = input;
		this.encoder = encoder;
		this.decoder = decoder;
	}

	/**
	 * Serializes the specified request and sends it over the connection to PKI Services. Once sent, the call blocks on
	 * waiting for the reply.
	 * <p>
	 * This method is synchronized to ensure coordination of message transmission between different threads using this
	 * instance.
	 *
	 * @param request
	 *            The request to send.
	 * @return The reply received from PKI Services.
	 * @throws IOException
	 *             if sending the request or reading the reply fails, or no reply is received.
	 */
	public synchronized Reply send(final Request request) throws IOException {
		// Encode the request so it is ready to be sent.
		final ASN1Object encodedRequest = this.encoder.encode(request);

		// Send the request to PKI Services Manager.
		this.output.writeObject(encodedRequest);

		// Block for the reply.
		final ASN1Primitive encodedReply = this.input.readObject();
		// ASN1InputStream.readObject returns null at end of stream, meaning the server closed the
		// connection without replying. That case is raised as an exception rather than passed to
		// the decoder.
		if (encodedReply == null) {
			throw new DecodingException("No reply");
		}

		// Attempt to decode the reply.
		return (Reply) this.decoder.decode(encodedReply);
	}

	/**
	 * Release all resources associated with the {@link Client}.
	 */
	public void close() {
		// Each stream is closed in its own try block, so a failure on the output stream still lets
		// the input stream close. Exceptions are swallowed, so close() never throws.
		try {
			output.close();
		} catch (final IOException e) {
			// Suppress output stream exceptions.
		}
		try {
			input.close();
		} catch (final IOException e) {
			// Suppress input stream exceptions.
		}
	}
}
