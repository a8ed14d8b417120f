package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCloseReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCloseRequest;

/**
 * Processes the {@link RawXimCloseRequest} IME protocol request
 * received from an IME client.
 * <p>
 * The input method is removed from the IME client and a
 * {@link RawXimCloseReply} is sent back to the client.
 * 
 * <p>
 * Reference: XIM_CLOSE
 */
public class CloseRequest implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient imeClient;

	/** Raw XIM protocol request. */
	public final RawXimCloseRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param raw
	 *            the RawXimCloseRequest protocol request to process
	 */
	public CloseRequest(IMEClient imeClient, RawXimCloseRequest raw) {
		this.imeClient = imeClient;
		this.raw = raw;
	}
	
	/** {@inheritDoc}. */
	@Override
	public void runRequest() {
		// The input method is removed before the reply goes out, so the ID is already released
		// when the client sees the close reply.
		imeClient.removeXimInstance(raw.inputMethodID);
		// The reply echoes the ID from the request, so it does not depend on the removal above
		// finding an instance.
		imeClient.sendReply(new RawXimCloseReply(raw.inputMethodID));
	}
	
	/**
	 * Reads {@link CloseRequest} from the given buffer.
	 * A new class instance is constructed from the data
	 * contained in the given buffer.
	 * 
	 * @param buf
	 *              buffer to read the data from
	 * @param imeClient
	 *              the IME client associated with the IME protocol connection
	 * @return a new class instance constructed from the given buffer
	 */
	public static CloseRequest read(XByteBuffer buf, IMEClient imeClient) {
		return new CloseRequest(imeClient, RawXimCloseRequest.read(buf));
	}
}
