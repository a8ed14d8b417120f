package com.meldavex.ssh.client.proxy.socks;

import com.meldavex.ssh.client.proxy.ProxyDisconnectException;
import com.meldavex.ssh.log.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public abstract class AbstractSocksProxyHandler{


	/** Req. Nullbyte separator after the user name. */
	public static final byte NULL_BYTE = 0x00;
	/** Indicates Proxy to authorize user request. */
	public static final byte CONNECT_REQUEST = 0x01;


	protected final String userName;
	protected final Logger logger;



	/**
	 * @param userName
	 * @param logger
	 */
	public AbstractSocksProxyHandler(final String userName, Logger logger) {
		super();
		this.userName = userName;
		this.logger = logger;
	}

	/**
	 * Build the connect buffer for hostAddress port.
	 */
	public abstract ByteBuffer buildConnectBuffer(String hostAddress, int port) throws ProxyDisconnectException;

	/**
	 * Translates a 16-bit port number into two-bytes.
	 */
	protected byte[] translatePortIntoBytes(int port) {
		// Only the low 16 bits of port are used. For example, 8080 (0x1F90) becomes {0x1F, 0x90}.
		byte[] portBytes = new byte[2];

		// High byte first (network byte order)
		portBytes[1] = (byte)port;
		portBytes[0] = (byte)(port >> 8);
		return portBytes;
	}

	/**
	 * Simple helper method for encoding username.
	 */
	protected byte[] encodeUserName() {
		// userName must be non-null here. Encoding falls back to the platform charset if UTF-8 is
		// unavailable.
		try{
			return userName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return userName.getBytes();
		}
	}


}
