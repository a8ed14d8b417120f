package com.meldavex.ssh.client.proxy.socks;

import com.meldavex.ssh.client.UserPasswordInfo;

/**
 * Immutable class describing the individual components necessary to connect
 * to SOCKS Proxy server.
 */
public class SocksProxySettings {

	/** SOCKS protocol version 4 (SOCKS4). */
	public static final byte SOCKS_VERSION_4 = 4;

	/** SOCKS protocol version 5 (SOCKS5). */
	public static final byte SOCKS_VERSION_5 = 5;


	private final byte protocolVersion;
	private final String socksHost;
	private final int socksPort;
	private final String userName;
	private final UserPasswordInfo passwordInfo;

	/**
	 * Construct SOCKS Proxying settings with out querying for password at this time.
	 */
	public SocksProxySettings(final byte protocolVersion, String socksHost, int socksPort, String userName) {
		this(protocolVersion, socksHost, socksPort, userName, null);
	}

	/** Create Proxy Settings. */
	public SocksProxySettings(final byte protocolVersion, String socksHost, int socksPort, String userName, UserPasswordInfo userInfo){
		this.protocolVersion = protocolVersion;
		this.socksHost = socksHost;
		this.socksPort = socksPort;
		if(userName != null) {
			this.userName = userName;
		} else {
			this.userName = "";
		}
		this.passwordInfo = userInfo;
	}

	/**
	 * The SOCKS protocol version.
	 */
	public byte getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * The User name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * The host name of the proxy server.
	 */
	public String getSocksHost() {
		return socksHost;
	}

	/**
	 * Stateful password info handler.
	 */
	public UserPasswordInfo getPasswordInfo(){
		return this.passwordInfo;
	}

	@Override
	public String toString(){
		// Includes the user name only when it is non-empty, and never includes password
		// information.
		StringBuffer sb = new StringBuffer();
		sb.append("Version: ").append(protocolVersion);
		sb.append(", Server address: ").append(socksHost);
		sb.append(", Port: ").append(socksPort);
		if (userName != null && userName.length() > 0) {
			sb.append(", with User Name: ").append(userName);
		}
		return sb.toString();
	}

	/**
	 * The port on the SOCKS Proxy server.
	 */
	public int getSocksPort() {
		return socksPort;
	}
}
