/*
 * Builds the SOCKS4 CONNECT request and checks the proxy's reply, turning failures into
 * ProxyDisconnectException. buildConnectBuffer gets the host's IPv4 address bytes from
 * IPAddressUtils and returns a direct buffer flipped so it is ready to read. checkConnectResponse
 * inspects only the first two bytes of the reply.
 */
package com.meldavex.ssh.client.proxy.socks;

import com.meldavex.ssh.client.proxy.ProxyDisconnectException;
import com.meldavex.ssh.log.Logger;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * 
 * Encapsulates details of the SOCKSV4 protocol for handling through server Proxy.
 */
public class Socks4ProxyHandler extends AbstractSocksProxyHandler{

	/** Bad Response error message. */
	public static final String BAD_RESPONSE = "Malformed response to SOCKSV4 connection request.";
	
	/** Granted response code. */
	public static final byte GRANTED = (byte) 0x5a; //90 

	/** Proxy reply version code. */
	public static final byte REPLY_VERSION_4 = (byte) 0x00;

	public Socks4ProxyHandler(final String userName, Logger logger){
		super(userName, logger);
	}

	@Override
	public ByteBuffer buildConnectBuffer(String remoteHost, int remotePort) throws ProxyDisconnectException {
		// A null user name gives an empty user ID, so the request is the fixed eight bytes plus
		// the closing null byte.
		byte[] userId = this.userName == null ? new byte[0] : this.encodeUserName();
		byte[] hostIP;
		try{
			hostIP = IPAddressUtils.getIPv4Address(remoteHost);
		}catch(UnknownHostException e){
			throw new ProxyDisconnectException(106, remoteHost + " unreachable");
		}
		// Example: user "bob" gives 1+1+2+4+3+1 = 12 bytes.
		int len = 1  /* versions */
		        + 1  /* command */
		        + 2  /* port */
		        + 4  /* IPv4 address */
		        + userId.length
		        + 1  /* null byte */;
		ByteBuffer headerBuf = ByteBuffer.allocateDirect(len);
		headerBuf.put(SocksProxySettings.SOCKS_VERSION_4).put(CONNECT_REQUEST);
		headerBuf.put(translatePortIntoBytes(remotePort));
		headerBuf.put(hostIP);
		headerBuf.put(userId).put(NULL_BYTE);
		headerBuf.flip();
		
		return headerBuf;
	}


	public void checkConnectResponse(byte[] response) throws ProxyDisconnectException {
		// The reply's first byte must be 0, not the request's version 4; any other value is
		// treated as malformed.
		if (response[0] != REPLY_VERSION_4) {
			throw new ProxyDisconnectException(101, BAD_RESPONSE);
		} else if (response[1] == GRANTED) {
			return;
		} else {
			// response[1] is a signed byte, so 0x5b prints as "code: 91" and codes above 0x7f
			// print as negative numbers.
			String msg = new StringBuilder().append("code: ").append(response[1]).toString();
			throw new ProxyDisconnectException(102, msg);
		}
	}	
}
