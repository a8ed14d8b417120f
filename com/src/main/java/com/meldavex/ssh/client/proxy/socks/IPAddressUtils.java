package com.meldavex.ssh.client.proxy.socks;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Address helpers for the SOCKS handlers: SOCKS4 needs an IPv4 address, SOCKS5 takes an IPv4
 * address or a host name for the proxy to resolve.
 */
public final class IPAddressUtils {

	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	private static final Pattern IPV6 = Pattern.compile("\\[?[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*(%\\w+)?\\]?");

	private IPAddressUtils() {
	}

	public static boolean isIPv4Address(String host) {
		return host != null && IPV4.matcher(host).matches();
	}

	public static boolean isIPv6Address(String host) {
		return host != null && IPV6.matcher(host).matches();
	}

	/**
	 * The four bytes of an IPv4 address literal, or the ASCII bytes of a host name.
	 */
	public static byte[] getAddressByteRepresentation(String host) throws UnknownHostException {
		if (isIPv4Address(host)) {
			return InetAddress.getByName(host).getAddress();
		}
		if (host == null || host.isEmpty() || host.length() > 255) {
			throw new UnknownHostException(host);
		}
		return host.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The IPv4 address of host, resolving a host name if needed.
	 */
	public static byte[] getIPv4Address(String host) throws UnknownHostException {
		for (InetAddress address : InetAddress.getAllByName(host)) {
			if (address instanceof Inet4Address) {
				return address.getAddress();
			}
		}
		throw new UnknownHostException(host);
	}
}
