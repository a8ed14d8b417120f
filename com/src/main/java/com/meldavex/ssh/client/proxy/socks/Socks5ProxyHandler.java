/*
 * Builds and parses the SOCKS5 handshake messages: a greeting that offers no authentication and
 * username/password, the username/password exchange, and the CONNECT request. The socket factory
 * sends buildGreetBuffer and passes the two-byte reply to requireUserAuth. Only when that returns
 * true does it send buildAuthBuff and check the reply with isAuthorized. It then sends
 * buildConnectBuffer and passes the reply's first two bytes to checkConnectResponse. Every builder
 * returns a direct buffer flipped for reading. Malformed replies, and refusals in the greeting or
 * connect step, become ProxyDisconnectException with a reason code.
 */
package com.meldavex.ssh.client.proxy.socks;

import com.meldavex.ssh.client.UserPasswordInfo;
import com.meldavex.ssh.client.proxy.ProxyDisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.log.Logger;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * Handles special authentication and connect for SOCKS5 protocol.
 */
public class Socks5ProxyHandler extends AbstractSocksProxyHandler{

	/**
	 * Method codes offered in the greeting; a reply of NO_ACCEPTABLE_AUTH_METHOD means the proxy
	 * accepted neither.
	 */
	public static final byte NO_AUTH = 0x00;
	public static final byte BASIC_AUTH = 0x02;
	public static final byte NO_ACCEPTABLE_AUTH_METHOD = (byte) 0xFF;
	public static final byte IPV4_ADDRESS_TYPE = 0x01;
	public static final byte DOMAIN_NAME_ADDRESS_TYPE = 0x03;
	public static final byte IPV6_ADDRESS_TYPE = 0x04;

	public static final byte USER_AUTH_VERSION = 0x01;
	public static final byte USER_AUTH_SUCCESS = 0x00;

	public static final byte CONNECT_SUCCESS = 0x00;
	public static final byte CONNECT_NOT_ALLOWED = 0x02;
	public static final byte CONNECT_NETWORK_NOT_REACHABLE = 0x03;
	public static final byte CONNECT_HOST_NOT_REACHABLE = 0x04;
	public static final byte CONNECT_REFUSED = 0x05;
	public static final byte CONNECT_TIMED_OUT = 0x06;

	/** Bad Response error message. */
	public static final String BAD_RESPONSE = "Malformed response to SOCKSV5 request.";

	public Socks5ProxyHandler(String userName, Logger logger){
		super(userName, logger);
	}


	/**
	 * Builds the inital Greeting Buffer that will contain the Authentication protocol
	 * and acceptable types.
	 */
	public ByteBuffer buildGreetBuffer(){
		// Exactly two methods are offered, matching the fixed 2 in len; adding one here without
		// changing len overflows the buffer on put.
		byte[] authMethods = new byte[]{NO_AUTH, BASIC_AUTH};
		int len = 1 + /* version */
		          1 + /* num acceptable auth methods */
		          2;  /* auth methods */
		ByteBuffer headerBuf = ByteBuffer.allocateDirect(len);
		headerBuf.put(SocksProxySettings.SOCKS_VERSION_5);
		headerBuf.put((byte) authMethods.length);
		headerBuf.put(authMethods);
		headerBuf.flip();
		return headerBuf;
	}

	/**
	 * Interprets the response from the server and determines if Userpass authentication is required.
	 * 
	 * @throws ProxyDisconnectException if there is an error in the response or if there is a server rule disallowing the proxy to the host.
	 */
	public boolean requireUserAuth(byte[] response) throws ProxyDisconnectException{
		if (response[0] != SocksProxySettings.SOCKS_VERSION_5) {
			throw new ProxyDisconnectException(101, BAD_RESPONSE);
		} else if (response[1] == Socks5ProxyHandler.NO_ACCEPTABLE_AUTH_METHOD) {
			String msg = "No common authentication method available for SOCKS5 proxy.";
			throw new ProxyDisconnectException(104, msg);
		} else {
			// Any method byte other than 0xFF and BASIC_AUTH, including NO_AUTH, returns false, so
			// the caller goes straight to CONNECT.
			return response[1] == BASIC_AUTH;
		}
	}

	public ByteBuffer buildAuthBuff(UserPasswordInfo preAuthPasswordInfo, String proxyHost) throws ProxyDisconnectException{
		byte[][] authInfo;
		// With a null or empty name, both name and password come from the prompt; otherwise only
		// the password is asked for, under the label user@proxyHost.
		if (userName == null || userName.isEmpty()) {
			authInfo = promptForUsernamePassword(preAuthPasswordInfo, proxyHost);
		} else {
			authInfo = promptForPassword(preAuthPasswordInfo, proxyHost);
		}

		// A null password counts as cancellation, giving the same reason 105 as a
		// LocalDisconnectException from the prompt helpers.
		if (authInfo[1] == null) {
			throw new ProxyDisconnectException(105,"User canceled authorization.");
		}

		// Layout is version, name length, name, password length, password; for example, name "bob"
		// with a 6-byte password gives 1+1+3+1+6 = 12 bytes.
		ByteBuffer authBuffer = ByteBuffer.allocateDirect(1 + 1 + authInfo[0].length + 1 + authInfo[1].length);
		authBuffer.put(USER_AUTH_VERSION);
		authBuffer.put((byte) authInfo[0].length);
		authBuffer.put(authInfo[0]);
		authBuffer.put((byte) authInfo[1].length);
		authBuffer.put(authInfo[1]);
		authBuffer.flip();

		return authBuffer;
	}

	public boolean isAuthorized(byte[] authResponse) throws ProxyDisconnectException{
		if(authResponse[0] != USER_AUTH_VERSION){
			throw new ProxyDisconnectException(101, BAD_RESPONSE);
		} else {
			// The version byte is checked strictly; any status other than 0 returns false, and the
			// socket factory then closes the socket.
			return authResponse[1] == USER_AUTH_SUCCESS;
		}
	}

	@Override
	public ByteBuffer buildConnectBuffer(String remoteHost, int remotePort) throws ProxyDisconnectException {
		// IPv6 addresses are not supported through the proxy.
		if (IPAddressUtils.isIPv6Address(remoteHost)) {
			throw new ProxyDisconnectException(106, "Can't reach [" + remoteHost + "]. IPv6 addresses not supported");
		}

		final byte[] hostAddress;
		try{
			hostAddress = IPAddressUtils.getAddressByteRepresentation(remoteHost);
		}catch (UnknownHostException  e) {
			throw new ProxyDisconnectException(106, remoteHost + " unreachable");
		}

		// An IPv4 literal is sent as type 1. Any other host is sent as type 3, preceded by a
		// length byte holding hostAddress.length.
		final byte addressType = IPAddressUtils.isIPv4Address(remoteHost) ? IPV4_ADDRESS_TYPE : DOMAIN_NAME_ADDRESS_TYPE;

		// Example: an 11-byte domain hostAddress gives 1+1+1+1+11+2 plus 1 length byte = 18 bytes;
		// an IPv4 literal with 4 address bytes gives 10.
		int len = 1 + /* version 5 */
		              1 + /* connect */
		              1 + /* reserved byte */
		              1 + /* address type byte. 1 for ipv4, 3 for domain name */
		              hostAddress.length +
		              2; /* port bytes */

		if (addressType == DOMAIN_NAME_ADDRESS_TYPE) {
		    len += 1; /* domain name length byte */
		}



		ByteBuffer headerBuf = ByteBuffer.allocateDirect(len);
		// NULL_BYTE fills the reserved field that follows the command.
		headerBuf.put(SocksProxySettings.SOCKS_VERSION_5).put(CONNECT_REQUEST).put(NULL_BYTE);
		headerBuf.put(addressType);
		if(addressType == DOMAIN_NAME_ADDRESS_TYPE){
			headerBuf.put((byte) hostAddress.length);
		}
		headerBuf.put(hostAddress);
		// The port follows the address high byte first, so port 22 becomes 0x00 0x16.
		headerBuf.put(translatePortIntoBytes(remotePort));
		headerBuf.flip();

		return headerBuf;
	}

	public void checkConnectResponse(byte[] connectResponse) throws ProxyDisconnectException{
		// Read back the response codes
		if( connectResponse[0] != SocksProxySettings.SOCKS_VERSION_5) {
			throw new ProxyDisconnectException(101, BAD_RESPONSE);
		}

		// Only the version and reply code are examined; the socket factory reads and discards the
		// bound address that follows.
		final byte resp = connectResponse[1];
		if (resp == CONNECT_SUCCESS) {
			return;
		} else {
			String msg = new StringBuilder().append("code: ").append(String.valueOf(resp)).toString();
			// Each named failure code maps to its own reason ID; unlisted codes fall through to
			// 102.
			if (resp == CONNECT_NOT_ALLOWED) {
				throw new ProxyDisconnectException(107, msg);
			} else if (resp == CONNECT_HOST_NOT_REACHABLE || resp == CONNECT_NETWORK_NOT_REACHABLE) {
				throw new ProxyDisconnectException(106, msg);
			} else if (resp == CONNECT_REFUSED) {
				throw new ProxyDisconnectException(108, msg);
			} else if (resp == CONNECT_TIMED_OUT) {
				throw new ProxyDisconnectException(109, msg);
			} else {
				throw new ProxyDisconnectException(102, msg);
			}
		}
	}


	/**
	 * Returns the prompt's pair unchanged, with index 0 the name and index 1 the password; a
	 * LocalDisconnectException from the prompt becomes reason 105.
	 */
	private byte[][] promptForUsernamePassword(UserPasswordInfo preAuthPasswordInfo, String proxyHost) throws ProxyDisconnectException {
		final byte[][] authInfo;
		try{
			authInfo = preAuthPasswordInfo.promptForUserPassword(proxyHost);
			return authInfo;
		} catch (LocalDisconnectException ldex) {
			throw new ProxyDisconnectException(105,"User canceled authorization.");
		}
	}

	private byte[][] promptForPassword(UserPasswordInfo preAuthPasswordInfo, String proxyHost) throws ProxyDisconnectException {

		// Uses the same two-slot layout as promptForUsernamePassword: the encoded configured name,
		// then the prompted password, which buildAuthBuff rejects if null.
		final byte[][] authInfo = new byte[2][];
		authInfo[0] = this.encodeUserName();
		try{
			authInfo[1] = preAuthPasswordInfo.promptForPassword(userName+ '@' +proxyHost);
		} catch (LocalDisconnectException ldex) {
			throw new ProxyDisconnectException(105, "User canceled authorization.");
		}
		return authInfo;
	}

}
