package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDisconnectReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDisconnectRequest;

/**
 * This class manages the {@link RawXimDisconnectRequest} IME protocol
 * request received from an IME client. The class takes care of replying
 * to the client disconnect request with a {@link RawXimDisconnectReply}.
 * 
 * @see RawXimDisconnectReply
 */
public class DisconnectRequest implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient client;

	/** Raw XIM protocol request. */
	public final RawXimDisconnectRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param client
	 *              client to reply the disconnect request to
	 * @param raw
	 *              RawXimDisconnectRequest protocol request to be processed
	 */
	public DisconnectRequest(IMEClient client, RawXimDisconnectRequest raw) {
		this.client = client;
		this.raw = raw;
	}
	
	/**
	 * Reads {@link RawXimDisconnectRequest} from the given buffer.
	 * A new class instance is constructed from the data contained in the buffer. 
	 * 
	 * @param buf
	 *              buffer to read the data from
	 * @param imeClient
	 *              the IME client associated with this request
	 * @return
	 *              new instance of DisconnectRequest created from the input buffer data
	 */
	public static DisconnectRequest read(XByteBuffer buf, IMEClient imeClient) {
		// The disconnect request has no body worth keeping, but it is still read so the buffer
		// advances past it.
		return new DisconnectRequest(imeClient, RawXimDisconnectRequest.read(buf));
	}

	/** {@inheritDoc}. */
	@Override
	public void runRequest() {
		// The reply carries no fields. Nothing is released here, so any input methods are still
		// held by the client after this reply.
		RawXimDisconnectReply reply = new RawXimDisconnectReply();
		client.sendReply(reply);
	}
}
