package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimConnectReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimConnectRequest;

/**
 * This class manages the first {@link RawXimConnectRequest} IME protocol
 * request received from an IME client. The class takes care of replying
 * to the client connection request with a {@link RawXimConnectReply} to finalize
 * establishing the connection between the client and the server.
 * 
 * @see RawXimConnectReply
 */
public class ConnectRequest implements IXimRequest {

	/** Represents the IME client associated with this connect request. */
	public final IMEClient client;

	/** Holds RawXimConnectRequest instance, which this class is based on. */
	public final RawXimConnectRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param client
	 *              client to reply the connection request to
	 * @param raw
	 *              RawXimConnectRequest protocol request to be processed
	 */
	public ConnectRequest(IMEClient client, RawXimConnectRequest raw) {
		this.client = client;
		this.raw = raw;
	}
	
	/**
	 * Gets an instance of ConnectRequest, based on actual data from the given buffer.
	 * 
	 * @param buf
	 *              buffer containing the connection request
	 * @param imeClient
	 *              handler to the client, associated with the connection
	 * @return
	 *              ConnectRequest instance, based on the read data
	 */
	public static ConnectRequest read(XByteBuffer buf, IMEClient imeClient) {
		// The buffer is decoded at once, but nothing is sent until runRequest.
		return new ConnectRequest(imeClient, RawXimConnectRequest.read(buf));
	}

	/** {@inheritDoc}. */
	@Override
	public void runRequest() {
		//
		// Right now, our implementation supports only version 1.0 of XIM protocol.
		//
		RawXimConnectReply creply = new RawXimConnectReply(1, 0);
		// After this reply the client may send XIM_OPEN, and OpenRequest then creates its input
		// method.
		client.sendReply(creply);
	}
}
